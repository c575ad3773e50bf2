package idea;

/** Told when an idea was stored or sent; subclasses override what they need. */
public abstract class IdeaCallback {

    public void onSuccess() {
    }

    public void onFail(int code) {
    }
}
