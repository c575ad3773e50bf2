package netevent;

/** The request behind an event, as netevent listeners see it: it can be canceled. */
public class HttpEvent {

    private final com.torbedor.net.HttpEvent mSource;

    public HttpEvent(com.torbedor.net.HttpEvent source) {
        mSource = source;
    }

    public void cancel() {
        if (mSource != null) {
            mSource.cancel();
        }
    }

    public boolean isCanceled() {
        return mSource != null && mSource.isCanceled();
    }
}
