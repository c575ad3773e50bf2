package goldtask;

public class ReadRewardTask implements ReadTask {
}
