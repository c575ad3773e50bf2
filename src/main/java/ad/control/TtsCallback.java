/*
 * Generic result callback with a success and a failure method; privilege fetches report through
 * it.
 */
package ad.control;

public interface TtsCallback <T>{
    void onSuccess(T t);
    void onFailed(int errorCode,String msg);
}
