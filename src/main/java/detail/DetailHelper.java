package detail;

public class DetailHelper {
}
