package notify;

public class NotifyHelper {
}
