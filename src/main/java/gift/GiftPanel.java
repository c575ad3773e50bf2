package gift;

public class GiftPanel {
    public static class GiftInfo {
    }
}
