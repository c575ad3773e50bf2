/*
 * Share action that sends WEIXIN_FRIEND, WEIXIN and WEIBO requests straight to Share and treats
 * every request as ready.
 */
package app.share;

import android.content.Context;

import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.app.APP;

/**
 *
 * 微信 微博的分享action
 */

public class SocialShareTask extends ShareTask {

    public SocialShareTask(Context context, MessageReq req) {
        super(context, req);
    }

    @Override
    public void notifyCancelled() {
        super.notifyCancelled();
    }

    /**
     * Uses APP's current activity, not the stored context, and a fresh ShareStatus as status
     * object. Other channels do nothing, and a null request throws at the switch.
     */
    @Override
    public void doShare() {
        // 微信微博分享
        switch (request.mEnum) {
            case WEIXIN_FRIEND:
            case WEIXIN:
            case WEIBO:
                Share.getInstance().onShare(
                        APP.getCurrActivity(),
                        request.mEnum,
                        request, new ShareStatus());
                break;
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean canShare() {
        return true;
    }
}
