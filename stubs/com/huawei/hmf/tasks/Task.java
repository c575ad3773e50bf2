package com.huawei.hmf.tasks;

/** Stand-in for the Huawei task, which is not available here: it is already complete when handed out. */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (listener != null) {
            listener.onComplete(this);
        }
        return this;
    }
}
