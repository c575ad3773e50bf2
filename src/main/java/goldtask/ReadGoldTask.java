package goldtask;

public class ReadGoldTask implements ReadTask {
}
