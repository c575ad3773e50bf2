package com.torbedor.iReader.JNI.ui;

/**
 * Gives the layout core the decryption token bytes of a protected book.
 */
public interface JNITokenLoader {
    byte[] loadToken(int pos, int len);
}
