package notification;

public class NotificationHelper {
}
