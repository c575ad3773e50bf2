package guide;

public class GuideHelper {
    public interface OnGuideListener {
    }
}
