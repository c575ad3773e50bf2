package seekbar;

public interface SeekChangeListener {
}
