package detail;

public class ReaderPanel {
}
