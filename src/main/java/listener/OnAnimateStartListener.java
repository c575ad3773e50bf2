package listener;

/** Called on each draw of a shelf cover while it is being animated (state 1). */
public interface OnAnimateStartListener {
    void onAnimate(int state);
}
