package goldtask;

public interface ReadTask {
}
