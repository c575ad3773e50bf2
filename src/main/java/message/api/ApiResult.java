package message.api;

/** A parsed backend reply: code 0 means success, msg is the server message, body the payload. */
public class ApiResult<T> {
    public int code;
    public String msg;
    public T body;
}
