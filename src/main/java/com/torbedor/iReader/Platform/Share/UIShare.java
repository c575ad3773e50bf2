/*
 * Shows a dialog listing share channels, optionally with a preview view and the request's title,
 * and routes the channel the user picks. setShareData and setStatus are meant to be called before
 * show, which does nothing without a request or with a finishing activity. Every channel except
 * OTHER goes to Share.onShare with the stored status and listener. OTHER builds an ACTION_SEND
 * intent from the request's text, link and local image and opens the system chooser.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The share panel: an optional preview (e.g. the captured page) above the list of channels.
 * "更多" hands the message to the system share sheet; the other channels go through Share.
 */
public class UIShare {

    /**
     * Index-aligned with LABELS: the dialog reports the position of the tapped row, and that
     * position picks the channel here, so both arrays must keep the same length and order.
     */
    private static final ShareEnum[] CHANNELS = {ShareEnum.WEIXIN, ShareEnum.WEIXIN_FRIEND,
            ShareEnum.QQ, ShareEnum.QQ_ZONE, ShareEnum.WEIBO, ShareEnum.OTHER};
    private static final String[] LABELS = {"微信", "朋友圈", "QQ", "QQ空间", "微博", "更多"};

    private final Activity activity;
    private View preview;
    private MessageReq req;
    private ShareStatus status;
    private IShareStatus listener;

    public UIShare(Activity activity) {
        this.activity = activity;
    }

    /** preview may be null (text shares). */
    public void setShareData(View preview, MessageReq req) {
        this.preview = preview;
        this.req = req;
    }

    /** Told the result of the channel picked, as the caller of Share.onShare would be. */
    public void setStatus(ShareStatus status, IShareStatus listener) {
        this.status = status;
        this.listener = listener;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || req == null) {
            return;
        }
        // A preview still attached to an earlier parent would make setView fail, so it is detached
        // first; this lets the same view be shown again.
        if (preview != null && preview.getParent() instanceof ViewGroup) {
            ((ViewGroup) preview.getParent()).removeView(preview);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(req.mTitle)) {
            builder.setTitle(req.mTitle);
        }
        if (preview != null) {
            builder.setView(preview);
        }
        builder.setItems(LABELS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                share(CHANNELS[which]);
            }
        });
        builder.show();
    }

    private void share(ShareEnum channel) {
        if (channel != ShareEnum.OTHER) {
            Share.getInstance().onShare(activity, channel, req, status, listener);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Content is preferred over summary; an empty content falls back to the summary, and a
        // null result is sent as "".
        String text = TextUtils.isEmpty(req.mContent) ? req.mSummary : req.mContent;
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        intent.setType("text/plain");
        if (req instanceof MessageReqImage) {
            MessageReqImage image = (MessageReqImage) req;
            if (!TextUtils.isEmpty(image.mLinkUrl)) {
                // The link goes after a space, so text "Hi" and a link become "Hi " followed by
                // the link; with null text only the link is sent.
                intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + " ") + image.mLinkUrl);
            }
            if (image.isLocal() && !TextUtils.isEmpty(image.mImageURL)) {
                // A local image is shared through the app's FileProvider authority (package name
                // plus ".fileprovider") with read permission granted, and the type becomes image
                // so receivers take the stream.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(image.mImageURL)));
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        try {
            // The chooser has no title; if no activity can handle the intent, the exception is
            // swallowed and nothing is shown.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception ignored) {
            // no app takes the share
        }
    }
}
