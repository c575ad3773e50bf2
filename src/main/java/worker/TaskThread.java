package worker;

public class TaskThread {
}
