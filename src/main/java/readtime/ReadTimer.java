package readtime;

public class ReadTimer {
}
