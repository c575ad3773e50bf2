package task;

public class TaskResult {
}
