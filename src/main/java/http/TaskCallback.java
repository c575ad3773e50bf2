package http;

/**
 * Stages of a background request: before, then success or error, then after; cancel when the
 * request is dropped.
 */
public interface TaskCallback<T> {

    void before();

    void success(T result);

    void error(String errorMsg);

    void after();

    void cancel();
}
