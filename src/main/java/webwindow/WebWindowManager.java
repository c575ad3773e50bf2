package webwindow;

public class WebWindowManager {
}
