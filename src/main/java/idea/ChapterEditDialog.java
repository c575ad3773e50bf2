/*
 * Shows an AlertDialog holding a multi-line text box, keeps the typed draft across pauses and
 * window changes, and on OK posts the text as JSON to the chapter comment path. Each show() builds
 * a new EditText and dialog and seeds it from mDraft. onPause() copies the text into mDraft, which
 * lets onMultiWindowModeChanged() dismiss and rebuild the dialog without losing it. After a string
 * response, the listener receives the TalnoRia built on the device, not one parsed from the reply.
 */
package idea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import app.talnoria.TalnoRia;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The box for writing a comment on a chapter. args: "bookID", "chapterId", "Hint". The comment is
 * posted to the app's server; the listener gets it back once posted.
 */
public class ChapterEditDialog {

    public interface OnEditListener {
        void onEdited(TalnoRia talnoRia);
    }

    private static final String PATH_POST = "/chapter/comment/post";

    private final Activity mActivity;
    private final OnEditListener mListener;
    private final Bundle mArgs;
    private AlertDialog mDialog;
    private EditText mEdit;
    private String mDraft;

    public ChapterEditDialog(Activity activity, OnEditListener listener, Bundle args) {
        mActivity = activity;
        mListener = listener;
        // A null Bundle becomes an empty one, so later getString calls need no null check and fall
        // back to their defaults.
        mArgs = args == null ? new Bundle() : args;
    }

    public void show() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mEdit = new EditText(mActivity);
        mEdit.setHint(mArgs.getString("Hint"));
        mEdit.setMinLines(3);
        if (mDraft != null) {
            mEdit.setText(mDraft);
        }
        mDialog = new AlertDialog.Builder(mActivity)
                .setView(mEdit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(mEdit.getText().toString());
                    }
                })
                .create();
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /** Keeps the text written so far. */
    public void onPause() {
        if (mEdit != null) {
            mDraft = mEdit.getText().toString();
        }
    }

    /** Shows the dialog again with the kept text after the screen came back. */
    public void refreshOnResume() {
        // The text is rewritten only when it differs from the draft, and the caret goes to the
        // end: a 5-character draft puts it at index 5.
        if (isShowing() && mEdit != null && mDraft != null && !mDraft.equals(mEdit.getText().toString())) {
            mEdit.setText(mDraft);
            mEdit.setSelection(mDraft.length());
        }
    }

    /** The window's size changed: the dialog is laid out again with its text. */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (isShowing()) {
            // The draft must be saved before dismissing, because show() replaces mEdit with a new
            // box.
            onPause();
            mDialog.dismiss();
            show();
        }
    }

    private void submit(final String content) {
        // Text made only of spaces is dropped: nothing is posted and mDraft is left as it was.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        // Clearing the draft here makes the next show() start empty, even if the post later fails.
        mDraft = null;
        final TalnoRia comment = new TalnoRia();
        comment.content = content;
        try {
            // A missing id gives the default "0". A non-numeric one such as "12a" throws and falls
            // back to 0.
            comment.chapterId = Integer.parseInt(mArgs.getString("chapterId", "0"));
        } catch (NumberFormatException e) {
            comment.chapterId = 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", mArgs.getString("bookID"));
            json.put("chapterId", comment.chapterId);
            json.put("content", content);
        } catch (Exception e) {
            return;
        }
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Only a string response counts as posted. Other event types, or a null listener,
                // end here without any notice.
                if (type != HttpEvent.EVENT_STRING || mListener == null) {
                    return;
                }
                // The listener runs through runOnUiThread, so it gets the activity's UI thread
                // whichever thread delivered the event.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onEdited(comment);
                    }
                });
            }
        });
        channel.addHeader("Content-Type", "application/json");
        channel.post(URL.appendURLParam(URL.URL_BASE + PATH_POST), json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
