package com.torbedor.iReader.Platform.Share;

/** A share request that carries a link besides its image. */
public class MessageReqLink extends MessageReqImage {

    public MessageReqLink(String strTitle, String strContent, String strSummary, String strPos, String strMsgType,
                          String linkURL, String strImageURL) {
        super(strTitle, strContent, strSummary, strPos, strMsgType, strImageURL, linkURL);
    }
}
