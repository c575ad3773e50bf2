package style;

public class StyleItem {
}
