/*
 * Receives either a failure exception or the finished response of type T.
 */
package message.api;

public interface ResponseCallback<T> {

    void onError(Exception e);

    void onComplete(T response);


}
