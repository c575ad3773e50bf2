package detail;

public class PageTurner {
}
