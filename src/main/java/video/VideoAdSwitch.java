package video;

public class VideoAdSwitch {
}
