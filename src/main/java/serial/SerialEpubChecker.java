package serial;

public class SerialEpubChecker {
}
