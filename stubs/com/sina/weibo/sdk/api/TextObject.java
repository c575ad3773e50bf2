package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's text part of a share (the SDK is not available here). */
public class TextObject {

    public String text;
}
