package gc;

/**
 * Receives the result of an HttpRequest on its worker thread: event 5 with the response text,
 * event 0 with the error text when the request failed.
 */
public interface HttpCallback {

    int EVENT_ERROR = 0;
    int EVENT_STRING = 5;

    void onHttpEvent(int eventType, Object data);
}
