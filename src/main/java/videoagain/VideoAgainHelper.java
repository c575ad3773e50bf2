package videoagain;

import android.app.Activity;
import android.content.DialogInterface;

import com.torbedor.iReader.module.idriver.Callback;

import dialog.DialogHelper;
import video.reward.VideoRewardDialog;

/**
 * The reader's video dialogs: the offer of a reward video instead of paying, the offer of a
 * second video after the first, and plain prompts.
 */
public class VideoAgainHelper extends VideoRewardDialog {

    /** Whether the free-reading tip is on the page (a book read free with videos). */
    private boolean mTipShown;

    /** Whether a second video is offered after the first at this position. */
    public static boolean isAgainEnabled(String position, String tacticPos) {
        return checkVip(position, tacticPos);
    }

    /** Text of the second-video button. */
    public String getAgainText(String position, String tacticPos) {
        return getVideoText(position, tacticPos);
    }

    public void setTipShown(boolean tipShown) {
        mTipShown = tipShown;
    }

    /** The video offer of a feature (a plugin page, a download...) for a fee unit. */
    public void requestFeature(String position, String tacticPos, Activity activity, String bookId, Callback callback,
                               int feeUnit) {
        showCacheDialog(position, tacticPos, activity, bookId, callback, feeUnit);
    }

    /** The video offer of the book; feeUnit is the dialog type (TTS_VIP_TYPE or CACHE_TYPE). */
    public void showBookDialog(String position, String tacticPos, Activity activity, String bookId, Callback callback,
                               int feeUnit, DialogInterface.OnDismissListener onDismiss) {
        showDialogWithListener(position, tacticPos, activity, bookId, callback, feeUnit, onDismiss);
    }

    /** The offer to watch a video for the chapter download. */
    public void showVideoDialog(String position, String tacticPos, Activity activity, String bookId, Callback callback) {
        showVideoDownloadDialog(position, tacticPos, activity, bookId, callback);
    }

    /** Plays the video at once. */
    public void showVideo(String position, String tacticPos, String bookId, Callback callback) {
        showVideoWithBook(position, tacticPos, bookId, callback);
    }

    /** A prompt with two buttons: which is 1 for confirm, 2 for cancel. */
    public void showDialog(Activity activity, int type, DialogHelper.DialogContent content,
                           final DialogHelper.OnDialogClickListener listener) {
        PromptData data = new PromptData();
        data.text = content == null ? "" : content.message;
        showPromptDialog(activity, type, data, new ClickCallback() {
            @Override
            public void onClick(int which) {
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
    }
}
