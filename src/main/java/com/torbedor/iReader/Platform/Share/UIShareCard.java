package com.torbedor.iReader.Platform.Share;

/** Share card shown before sharing; its content types decide the card layout. */
public class UIShareCard {

    public enum ShareContentType {
        /** A reading note (idea) with its quoted text. */
        SHARE_TYPE_IDEA
    }
}
