package detail;

public class PageHelper {
}
