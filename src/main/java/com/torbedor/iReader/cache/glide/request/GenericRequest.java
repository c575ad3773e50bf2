package com.torbedor.iReader.cache.glide.request;

/** The request a result belongs to, handed to targets with the result. */
public class GenericRequest {

    private final Object mModel;

    public GenericRequest(Object model) {
        mModel = model;
    }

    /** What was loaded: url, file, resource id... */
    public Object getModel() {
        return mModel;
    }
}
