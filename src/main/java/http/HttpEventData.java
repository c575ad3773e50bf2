package http;

/**
 * Data of the "response headers received" event (4): the status code and the body length, -1 when
 * the server did not send one.
 */
public class HttpEventData {
    public int responseCode;
    public int contentLength = -1;

    public HttpEventData(int responseCode, int contentLength) {
        this.responseCode = responseCode;
        this.contentLength = contentLength;
    }
}
