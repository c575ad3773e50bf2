package style;

public interface StyleItemListener {
}
