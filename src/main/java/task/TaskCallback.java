package task;

public interface TaskCallback {
}
