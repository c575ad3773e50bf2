/*
 * Holds one share channel's key, display name, icon URL and priority, and maps the key to a
 * ShareEnum.
 */
package app.share;

import com.torbedor.iReader.Platform.Share.ShareEnum;

/**
 * 分享渠道信息
 */

public class ShareChannel {

    public String channel;
    public String displayName;
    public String iconUrl;
    public int priority;

    /**
     * Keys match exactly and case-sensitively, e.g. "qq_zone" gives QQ_ZONE. Unknown keys give
     * NONE, and a null channel throws because equals is called on it.
     */
    public ShareEnum toShareEnum() {
        ShareEnum shareEnum = ShareEnum.NONE;
        if (channel.equals("sina")) {
            shareEnum = ShareEnum.WEIBO;
        } else if (channel.equals("weixin")) {
            shareEnum = ShareEnum.WEIXIN;
        } else if (channel.equals("weixin_friend")) {
            shareEnum = ShareEnum.WEIXIN_FRIEND;
        } else if (channel.equals("qq")) {
            shareEnum = ShareEnum.QQ;
        } else if (channel.equals("qq_zone")) {
            shareEnum = ShareEnum.QQ_ZONE;
        } else if (channel.equals("other")) {
            shareEnum = ShareEnum.OTHER;
        }

        return shareEnum;
    }

}
