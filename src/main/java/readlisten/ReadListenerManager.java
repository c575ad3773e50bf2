package readlisten;

public class ReadListenerManager {
}
