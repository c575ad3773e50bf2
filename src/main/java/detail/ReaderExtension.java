package detail;

public class ReaderExtension {
}
