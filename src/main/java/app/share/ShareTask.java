/*
 * Base for share actions, holding the request, context and status listener that subclasses use in
 * doShare, prepare and canShare. Outcomes go through handleSuccess, handleFailure or
 * notifyCancelled, which track the result, update Share's shared status and notify the listener.
 * Success also reports the attract parameters to AttractReporter and posts them to the
 * share-result URL. reset clears all three fields.
 */
package app.share;

import android.app.Activity;
import android.content.Context;

import com.torbedor.iReader.Platform.Share.IShareStatus;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpEvent;

import java.util.Map;

import org.json.JSONObject;

import analytics.SensorsHelper;
import app.login.AttractReporter;
import login.verify.DouYinAuthCallbackHelper;
import net.HttpChannel;
import net.HttpEventListener;

/**
 * 分享action
 */

public abstract class ShareTask {

    public MessageReq request;
    public Context context;

    public IShareStatus statusListener;

    public ShareTask(Context context, MessageReq req) {
        this.context = context;
        this.request = req;
    }

    public abstract void doShare();

    public abstract void prepare();

    public abstract boolean canShare();

    /**
     * 通知分享已取消
     */
    public void notifyCancelled() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onShareStatus(request, 8, "");
                }
            }
        });
    }

    /**
     * Tracks a click_share_result event; JSON errors are logged, not thrown.
     */
    private void logShareResult(MessageReq req, String result) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("item_id", req.mBookId);
            obj.put("item_type", "book");
            obj.put("share_method", req.mEnum + "");
            obj.put("share_location", req.mPos);
            obj.put("success_or_not", result);
            SensorsHelper.track("click_share_result", obj);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Returns early with no request or for WEIXIN_FRIEND. The channel picks the app ID key: QQ and
     * QQ_ZONE use "qq", WEIBO "weibo", WEIXIN "weixin", and others leave the type empty. reset
     * runs right after the attract report, so the post uses only the local url and params. A
     * network error calls reset again.
     */
    public void reportToServer() {
        if (request == null) {
            LOG.I("share", "onCallBackServer fail");
            return;
        }
        if (request.mEnum == ShareEnum.WEIXIN_FRIEND) {
            return;
        }
        String uid = Account.getInstance().getUserName();

        String type = "";
        ShareEnum mEnum = request.mEnum;
        if (mEnum == ShareEnum.QQ || mEnum == ShareEnum.QQ_ZONE) {
            type = DouYinAuthCallbackHelper.getAppId(context, "qq");
        } else if (mEnum == ShareEnum.WEIBO) {
            type = DouYinAuthCallbackHelper.getAppId(context, "weibo");
        } else if (mEnum == ShareEnum.WEIXIN
                || mEnum == ShareEnum.WEIXIN_FRIEND) {
            type = DouYinAuthCallbackHelper.getAppId(context, "weixin");
        }

        Map<String, String> params = request.getAttractMap(uid, type);
        AttractReporter.report(params);
        reset();

        HttpChannel httpChannel =  new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object result) {
                if (msgType == HttpEvent.EVENT_ERROR) {
                    reset();
                }
            }
        });
        // 上报调起分享结果
        String url = URL.appendURLParam(URL.URL_ACCOUNT_SHARE_RESULT);
        httpChannel.post(url, params);
    }



    /**
     * Same report and post as reportToServer, but with no WEIXIN_FRIEND skip and no reset. It
     * needs a non-null request, and the post result is ignored.
     */
    public void reportAttract() {
        String uid = Account.getInstance().getUserName();

        String type = "";
        ShareEnum mEnum = request.mEnum;
        if (mEnum == ShareEnum.QQ || mEnum == ShareEnum.QQ_ZONE) {
            type = DouYinAuthCallbackHelper.getAppId(context, "qq");
        } else if (mEnum == ShareEnum.WEIBO) {
            type = DouYinAuthCallbackHelper.getAppId(context, "weibo");
        } else if (mEnum == ShareEnum.WEIXIN
                || mEnum == ShareEnum.WEIXIN_FRIEND) {
            type = DouYinAuthCallbackHelper.getAppId(context, "weixin");
        }

        Map<String, String> params = request.getAttractMap(uid, type);
        AttractReporter.report(params);
        HttpChannel httpChannel =  new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object result) {

            }
        });
        // 上报调起分享结果
        String url = URL.appendURLParam(URL.URL_ACCOUNT_SHARE_RESULT);
        httpChannel.post(url, params);
    }



    /**
     * The tracked result joins code and message, e.g. 3 and "cancel" give "3cancel". The listener
     * hears before Share recycles and the task resets.
     */
    public void handleFailure(int errorCode, String errorMsg) {
        LOG.I("SA.SensorsDataAPI", "onFail:" + errorMsg);
        logShareResult(request, errorCode + errorMsg);
        Share.getInstance().setSharedStatus(errorCode);
        if (this.statusListener != null) {
            statusListener.onShareStatus(request, errorCode, errorMsg);
        }
        Share.getInstance().recycle();
        reset();
    }

    /**
     * The listener hears code 0 before reportToServer, which resets the task unless it returned
     * early; Share recycles last.
     */
    public void handleSuccess() {
        LOG.I("SA.SensorsDataAPI", "onSuccess");
        logShareResult(request, "sucess");
        Share.getInstance().setSharedStatus(0);
        if (this.statusListener != null) {
            statusListener.onShareStatus(request, 0, "");
        }
        reportToServer();
        Share.getInstance().recycle();
    }

    /**
     * After this, request and context are null until reassigned.
     */
    public void reset() {
        request = null;
        context = null;
        statusListener = null;
    }



    public void setStatusListener(IShareStatus statusListener) {
        this.statusListener = statusListener;
    }
}
