package webwindow;

public interface WindowAnimationListener {
}
