package com.huawei.hmf.tasks;

/** Stand-in for the Huawei task listener, which is not available here. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
