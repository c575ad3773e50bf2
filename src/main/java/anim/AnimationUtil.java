package anim;

/** The shelf's view animations under the name BookShelfFragment imports: the same as AnimUtil. */
public class AnimationUtil extends AnimUtil {
}
