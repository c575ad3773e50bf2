package detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The download tip shown over the reader while an ad's app downloads: its tip text follows the
 * progress, its action button turns back on when the reader returns.
 */
public class AdHelper {

    /** Whether the page-open ad may show (once per reading session). */
    private static boolean sShowPageOpenAd = true;

    public TextView tipView;
    public Button actionButton;
    protected View mRoot;
    protected boolean mShowing;

    public static boolean isShowPageOpenAd() {
        return sShowPageOpenAd;
    }

    public static void setShowPageOpenAd(boolean show) {
        sShowPageOpenAd = show;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void onDownloadProgress(String fileName) {
        if (tipView != null) {
            tipView.setText(fileName);
        }
    }

    public void onDownloadComplete() {
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }
    }

    public void refresh() {
        if (tipView != null) {
            tipView.setEnabled(true);
        }
    }

    public void onWindowDismiss() {
        mShowing = false;
    }

    public void dismiss() {
        if (mRoot != null && mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        mShowing = false;
    }

    public void release() {
        dismiss();
        tipView = null;
        actionButton = null;
        mRoot = null;
    }
}
