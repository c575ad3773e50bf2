package animdrawable;

/**
 * Told when a one-shot AnimDrawable has shown its last frame.
 */
public interface AnimFinishListener {

    void onFinished();
}
