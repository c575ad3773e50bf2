package task;

public class TaskManager {
}
