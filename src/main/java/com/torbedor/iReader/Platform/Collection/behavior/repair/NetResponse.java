package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** HTTP status and body text of one upload. */
public class NetResponse {
    public int statusCode;
    public String body;

    public NetResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
