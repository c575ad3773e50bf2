package com.torbedor.iReader.JNI.runtime;

public class JNIAdItemParams {
}
