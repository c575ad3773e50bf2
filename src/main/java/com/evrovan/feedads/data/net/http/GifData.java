package com.evrovan.feedads.data.net.http;

/**
 * Body of a plain GET made through FeedbackSender.request.
 */
public class GifData {
    public final byte[] data;

    public GifData(byte[] data) {
        this.data = data;
    }
}
