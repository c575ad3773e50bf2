package message.api;

/**
 * Result of a message or push request: onActionSuccess with the result, onActionFailed with the
 * error (an exception or a message).
 */
public interface ActionCallback<T> {

    void onActionSuccess(T result);

    void onActionFailed(Object error);
}
