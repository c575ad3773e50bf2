/*
 * Contract for an operation that can be cancelled and asked whether it was.
 */
package app.login;

public interface Cancellable {

    void cancel();

    boolean isCancelled();

}
