package com.torbedor.net;

/**
 * Progress of a file download: bytes written so far and the body length (-1 if unknown).
 */
public class DATA_ON_FILE {
    public long currentSize;
    public long totalSize;

    public DATA_ON_FILE(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
