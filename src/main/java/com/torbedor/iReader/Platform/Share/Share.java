package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;

import java.util.HashMap;
import java.util.Map;

import login.verify.WxApiHelper;

/**
 * Runs one share at a time and reports its result to the request's status objects. A request with
 * no channel chosen (NONE, none set, or a note) shows the channel list (UIShare), whose pick comes
 * back here. WeChat shares go through the WeChat SDK (results through onShareWxSuccess /
 * setSharedStatus), Weibo shares through WeiboShareActivity; other channels have no SDK here and
 * end at once with CODE_UNAVAILABLE.
 */
public class Share {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNAVAILABLE = -1;
    public static final int CODE_FAIL = 2;
    public static final int CODE_CANCEL = 8;
    public static final int STATUS_NONE = Integer.MIN_VALUE;

    private static final Share INSTANCE = new Share();

    private Object mBase;
    private MessageReq mReq;
    private IShareStatus mStatus;
    private IShareStatus mListener;
    private int mSharedStatus = STATUS_NONE;

    public static Share getInstance() {
        return INSTANCE;
    }

    /** The handler of the share in progress, null when none. */
    public Object getmBase() {
        return mBase;
    }

    public int getSharedStatus() {
        return mSharedStatus;
    }

    public void setSharedStatus(int status) {
        mSharedStatus = status;
    }

    public void onShare(Activity activity, ShareEnum shareEnum, MessageReq req, ShareStatus status) {
        onShare(activity, shareEnum, req, status, null);
    }

    public synchronized void onShare(Activity activity, ShareEnum shareEnum, MessageReq req, ShareStatus status,
                                     IShareStatus listener) {
        if (req == null) {
            return;
        }
        if (shareEnum != null && shareEnum != ShareEnum.NONE) {
            req.mEnum = shareEnum;
        }
        if ((req.mEnum == null || req.mEnum == ShareEnum.NONE || req.mEnum == ShareEnum.NOTE) && activity != null) {
            UIShare list = new UIShare(activity);
            list.setShareData(null, req);
            list.setStatus(status, listener);
            list.show();
            return;
        }
        mReq = req;
        mStatus = status;
        mListener = listener;
        mBase = activity;
        Map<String, String> params = new HashMap<>();
        params.put("channel", String.valueOf(req.mEnum));
        params.put("type", req.mMsgType);
        params.put("pos", req.mPos);
        BEvent.event("share_start", params);
        if (req.mEnum == ShareEnum.WEIXIN || req.mEnum == ShareEnum.WEIXIN_FRIEND) {
            // WeChat answers through WXEntryActivity; the SDK refuses at once when it can't hand the message on
            if (!WxApiHelper.registerWxApi(APP.getAppContext()).sendReq(toWeixinReq(req))) {
                finish(CODE_FAIL, "share failed");
            }
        } else if (req.mEnum == ShareEnum.WEIBO && activity != null) {
            // WeiboShareActivity reports through onShareWeiboCallback
            activity.startActivity(new Intent(activity, WeiboShareActivity.class).putExtra("status", text(req))
                    .putExtra("pic", req instanceof MessageReqImage ? ((MessageReqImage) req).mImageURL : ""));
        } else {
            finish(CODE_UNAVAILABLE, "share not available");
        }
    }

    /** A web page when the request carries a link, else its text; WEIXIN_FRIEND goes to the timeline. */
    private static SendMessageToWX.Req toWeixinReq(MessageReq req) {
        String link = req instanceof MessageReqImage ? ((MessageReqImage) req).mLinkUrl : null;
        WXMediaMessage msg = new WXMediaMessage(TextUtils.isEmpty(link) ? new WXTextObject(text(req)) : new WXWebpageObject(link));
        msg.title = req.mTitle;
        msg.description = req.mSummary;
        SendMessageToWX.Req wx = new SendMessageToWX.Req();
        wx.transaction = "share" + System.currentTimeMillis();
        wx.message = msg;
        wx.scene = req.mEnum == ShareEnum.WEIXIN_FRIEND ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wx;
    }

    private static String text(MessageReq req) {
        return TextUtils.isEmpty(req.mContent) ? req.mSummary : req.mContent;
    }

    /** WeChat reported a successful share. */
    public synchronized void onShareWxSuccess() {
        if (mReq != null) {
            finish(CODE_SUCCESS, "");
        } else {
            setSharedStatus(CODE_SUCCESS);
        }
    }

    /** Weibo result: 0 success, 1 cancelled, 2 failed. */
    public synchronized void onShareWeiboCallback(int result) {
        int code = result == 0 ? CODE_SUCCESS : result == 1 ? CODE_CANCEL : CODE_FAIL;
        if (mReq != null) {
            finish(code, "");
        } else {
            setSharedStatus(code);
        }
    }

    /** Sharing the install package needs a share SDK; only the attempt is recorded. */
    public void shareAPk() {
        BEvent.event("share_apk");
    }

    /** Drops the share in progress; the last status stays readable. */
    public synchronized void recycle() {
        mBase = null;
        mReq = null;
        mStatus = null;
        mListener = null;
    }

    private void finish(int code, String msg) {
        MessageReq req = mReq;
        IShareStatus status = mStatus;
        IShareStatus listener = mListener;
        setSharedStatus(code);
        recycle();
        if (status != null) {
            status.onShareStatus(req, code, msg);
        }
        if (listener != null && listener != status) {
            listener.onShareStatus(req, code, msg);
        }
    }
}
