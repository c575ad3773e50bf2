package serial;

public class SerialEpubLoader {
}
