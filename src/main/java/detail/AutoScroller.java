package detail;

public class AutoScroller {
}
