package autobuy;

public class AutoBuyChecker {
}
