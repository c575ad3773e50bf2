package order;

public class RewardOrder {
    public interface Callback {
    }
}
