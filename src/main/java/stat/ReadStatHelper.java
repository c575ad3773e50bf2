package stat;

public class ReadStatHelper {
}
