package com.umeng.message.entity;

/** Stand-in for the Umeng push SDK's message, which is not available here: a custom message's payload. */
public class UMessage {
    public String custom;
}
