package listener;

/** A login panel with an agreement checkbox whose state is set from outside. */
public interface TtsCallback {

    void setAllowChecked(boolean checked);
}
