package com.torbedor.iReader.core.serializedEpub.bean;

/** A button on a chapter's fee page: its text and the page it opens. */
public class FeeButton {
    public String mText;
    public String mUrl;
}
