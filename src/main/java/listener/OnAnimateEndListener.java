package listener;

/** Progress of a shelf cover's animation: 1 when it starts, 2 when it ends. */
public interface OnAnimateEndListener {
    void onAnimate(int state);
}
