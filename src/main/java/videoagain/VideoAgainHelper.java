package videoagain;

public class VideoAgainHelper {
}
