package readpage;

public class ReadCountManager {
}
