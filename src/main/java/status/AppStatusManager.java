package status;

public class AppStatusManager {
}
