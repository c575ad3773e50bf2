package stat;

public class ClickStatistics {
}
