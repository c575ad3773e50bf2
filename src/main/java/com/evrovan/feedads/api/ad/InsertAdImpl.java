/*
 * Shows one interstitial ad in a full-screen dialog. showSGInsertView builds a fresh InsertAdView
 * and loads the first AdInfo's first image as GIF bytes or a bitmap. Only after the image arrives
 * does it set the image and ad data on the view and open the dialog. Load or draw failures go to
 * the interaction listener's onAdError with the draw-error code. Setters keep their values in
 * fields and forward them to the current view, so they may be called before or after showing.
 */
package com.evrovan.feedads.api.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.evrovan.feedads.R;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGInsertAd;
import com.evrovan.feedads.api.view.InsertAdView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.data.net.FeedbackSender;
import com.evrovan.feedads.data.net.core.GifData;
import com.evrovan.feedads.data.net.core.ImageError;
import com.evrovan.feedads.data.net.core.ImageLoadCallbacks;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.util.AdLogger;

/**
 * Describe:插屏广告
 */
public class InsertAdImpl implements SGInsertAd {
    public AdInfoList adInfoList;
    public Context context;
    public SGAppDownloadListener downloadListener;
    public AdBaseView adView;
    /**
     * Defaults to closable; copied to each new view that showSGInsertView creates.
     */
    public boolean canClose = true;
    public AdInteractionListener interactionListener;

    public InsertAdImpl(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        if (adView != null) {
            adView.setSgAppDownloadListener(downloadListener);
        }
    }

    @Override
    public void setSGInsertInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        if (adView != null) {
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }
    }

    @Override
    public void showSGInsertView() {
        // Every call builds a new view and replaces the previous one. The close flag, the
        // interaction listener and the download listener are applied to it.
        adView = new InsertAdView(context);
        adView.cancelable(canClose);
        adView.setSgAdBaseInteractionListener(interactionListener);
        adView.setSgAppDownloadListener(downloadListener);
        // Only the first AdInfo and the first entry of its image list are used, so neither may be
        // empty.
        final AdInfo adInfo = adInfoList.getAdInfos().get(0);
        // isGif picks the loader: GIFs arrive as raw bytes, other images as a decoded Bitmap.
        if (adInfo.isGif()) {
            FeedbackSender.loadGif(adInfo.getImglist()[0], new ImageLoadCallbacks.SuccessCallback<GifData>() {
                @Override
                public void onSuccess(GifData result) {
                    // Errors while handing data to the view are caught here, so a bad image
                    // reports ADDRAWERROR instead of escaping the load callback.
                    try {
                        ((InsertAdView) adView).setBytes(result.bytes);
                        adView.setAdData(adInfoList);
                        showDialog();
                    } catch (Exception e) {
                        AdLogger.logException(e);
                        // The interaction listener is called without a null check, so it has to be
                        // set before showing.
                        interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.message));
                    }
                }
            }, new ImageLoadCallbacks.ErrorCallback() {
                @Override
                public void onError(ImageError error) {
                    // A failed load reports the same error as a failed draw, and no dialog is
                    // opened.
                    AdLogger.logException(error);
                    interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.message));
                }
            }, toString());

        } else {
            FeedbackSender.loadBitmap(adInfo.getImglist()[0], new ImageLoadCallbacks.SuccessCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    try {
                        ((InsertAdView) adView).setBitmap(result);
                        adView.setAdData(adInfoList);
                        showDialog();
                    } catch (Exception e) {
                        AdLogger.logException(e);
                        interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.message));
                    }
                }
            }, new ImageLoadCallbacks.ErrorCallback() {
                @Override
                public void onError(ImageError error) {
                    AdLogger.logException(error);
                    interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.message));
                }
            }, toString());
        }
    }

    @Override
    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
        if (adView != null) {
            adView.cancelable(canClose);
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    private void showDialog() {
        // A view can have only one parent, so it is detached before it becomes the dialog's
        // content; removeAllViews clears every child of that parent, not just this view.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        final Dialog dialog = new Dialog(context, R.style.SogouADDialogStyle);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Lets the view react to the dialog closing, whether through its close button, a tap
            // outside or the back key.
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((InsertAdView) adView).onDismissed();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Stretches the dialog window to fill the screen once it is shown.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
        ((InsertAdView) adView).setOnClickCloseListener(new InsertAdView.OnClickCloseListener() {
            @Override
            public void onClose() {
                // The view's own close button dismisses the dialog, which then triggers
                // onDismissed above.
                dialog.dismiss();
            }
        });
        // Touches outside the window dismiss the dialog; this setting does not read canClose.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
