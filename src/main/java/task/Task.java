package task;

public class Task {
}
