/*
 * Callback receiving a share's channel, a sign string and a message.
 */
package app.share;

import com.torbedor.iReader.Platform.Share.ShareEnum;

/**
 * 分享结果状态监听
 */

public interface ShareResultListener {

    void onShareResult(ShareEnum shareEnum, String sign, String message);


}
