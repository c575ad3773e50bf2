package device;

public class ScreenInfo {
}
