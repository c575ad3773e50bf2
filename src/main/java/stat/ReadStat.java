package stat;

public class ReadStat {
}
