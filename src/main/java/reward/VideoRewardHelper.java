package reward;

public class VideoRewardHelper {
}
