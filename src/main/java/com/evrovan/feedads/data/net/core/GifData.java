package com.evrovan.feedads.data.net.core;

/**
 * Raw bytes of a loaded GIF image.
 */
public class GifData {
    public final byte[] bytes;

    public GifData(byte[] bytes) {
        this.bytes = bytes;
    }
}
