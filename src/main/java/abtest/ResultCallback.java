/*
 * Single-method callback that receives the value produced by an asynchronous A/B request.
 */
package abtest;

public interface ResultCallback<T> {
    public void onResult(final T value);
}
