package recent;

public class RecentBookChecker {
}
