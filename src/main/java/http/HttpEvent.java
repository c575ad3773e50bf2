package http;

/**
 * The source of an HTTP event: the request that reported it. A listener can cancel it, after which
 * no further events are delivered.
 */
public class HttpEvent {

    private volatile boolean mCanceled;

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
