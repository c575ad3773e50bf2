package com.miui.zeus.mimo.sdk;

/** Stand-in for the Xiaomi Mimo ad SDK, which is not available here: a location handed to the SDK. */
public class MimoLocation {
}
