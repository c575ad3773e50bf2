package com.torbedor.iReader.task.gold2.listener;

/** A result handed back by a coin task or a download. */
public interface CallBack<T> {

    void onCallBack(T result);
}
