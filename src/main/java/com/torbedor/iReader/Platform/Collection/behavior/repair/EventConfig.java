package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** Options of one upload: the listener told of its result. */
public class EventConfig {

    public interface UploadListener {
        void onSuccess();

        /** Returns true when the failure was handled, so the event is not queued again. */
        boolean onFail();
    }

    private final UploadListener uploadListener;

    public EventConfig(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public UploadListener getUploadListener() {
        return uploadListener;
    }
}
