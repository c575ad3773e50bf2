package com.torbedor.iReader.Platform.Share;

/** Share channels. NONE lets the user pick; NOTE shares a reading note. */
public enum ShareEnum {
    NONE,
    WEIXIN,
    WEIXIN_FRIEND,
    QQ,
    QQ_ZONE,
    WEIBO,
    NOTE,
    OTHER
}
