package analytics;

public class GdtActionHelper {
}
