package webwindow;

/** The show or hide animation of a web window. */
public interface WindowAnimationListener {

    void onAnimationStart(boolean show);

    void onAnimationEnd(boolean show);
}
