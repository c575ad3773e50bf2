package task;

public class BackgroundTaskManager {
}
