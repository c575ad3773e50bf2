package event;

public class ReadEventManager {
}
