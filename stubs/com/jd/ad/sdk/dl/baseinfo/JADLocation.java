package com.jd.ad.sdk.dl.baseinfo;

/** Stand-in for the JD ad SDK, which is not available here: a location handed to the SDK. */
public class JADLocation {
    public double lat;
    public double lon;
}
