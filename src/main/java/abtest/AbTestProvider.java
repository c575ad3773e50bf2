/*
 * Contract for reading an experiment value by key with a default: asynchronous requests that
 * report through ResultCallback, cached or time-limited variants, and a synchronous getValue.
 */
package abtest;

public interface AbTestProvider {
    <T> void requestWithTimeout(final String key, final T defValue, int timeout, ResultCallback<T> callback);

    <T> void request(final String key, final T defValue, ResultCallback<T> callback);

    <T> T getValue(final String key, final T defValue);

    <T> void requestCached(final String key, final T defValue, ResultCallback<T> callback);

    <T> void requestCachedWithTimeout(final String key, final T defValue, int timeout, ResultCallback<T> callback);
}
