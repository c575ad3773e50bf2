package com.umeng.message;

/** Stand-in for the Umeng push SDK's message handler, which is not available here; no messages arrive. */
public class UmengMessageHandler {
}
