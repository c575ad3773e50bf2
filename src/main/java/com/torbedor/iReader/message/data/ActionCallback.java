package com.torbedor.iReader.message.data;

/** The push agents' callback form; the same contract as message.api.ActionCallback. */
public interface ActionCallback<T> extends message.api.ActionCallback<T> {
}
