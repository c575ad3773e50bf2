/*
 * Builds a vertical block in code with three parts: a title line with the comment count, a row for
 * one comment, and a row for writing a comment. The caller sets the chapter id, sets the comment
 * and count through setTalnoRia, and sets the reader's avatar through setUserAvatar. Both rows
 * report clicks to one OnChapterCommentClickListener, using the chapter id held at click time.
 * Colors come from the read config's night flag; they are applied once in the constructor and
 * again whenever setColorByNightMode is called.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import app.talnoria.TalnoRia;

/**
 * Chapter comments block at the end of a chapter: the comment count, the first comment (author
 * avatar, name, text, likes) and a row to write a comment with the reader's own avatar.
 */
public class CPTCommentLayout extends LinearLayout {

    /** Clicks on the comment block. */
    public interface OnChapterCommentClickListener {
        /** The shown comment was clicked; comment is null when the chapter has none. */
        void onClickComment(int chapId, TalnoRia comment);

        /** The row to write a comment was clicked. */
        void onClickWrite(int chapId);
    }

    /** Told when a comment of the chapter was written. */
    public interface OnCommentListener {
        void onComment(int chapId);
    }

    /** Told when the comment block of a chapter was clicked. */
    public interface CommentListener {
        void onCommentClick(int chapId);
    }

    /**
     * Fixed block height in dp; getViewHeight converts it to pixels so the reader can reserve
     * space before the block is laid out.
     */
    private static final int VIEW_HEIGHT_DP = 150;
    private static final int COLOR_TEXT_DAY = 0xFF222222;
    private static final int COLOR_TEXT_NIGHT = 0xFF8A8A8A;
    private static final int COLOR_SUB_DAY = 0xFF999999;
    private static final int COLOR_SUB_NIGHT = 0xFF5A5A5A;

    /**
     * The click handlers read the chapter id and comment when a click happens, so setChapId and
     * setTalnoRia must run before the user can tap.
     */
    private int mChapId;
    private TalnoRia mComment;
    private OnChapterCommentClickListener mListener;

    private TextView mTitleView;
    private View mCommentRow;
    private MultiShapeView mAuthorAvatar;
    private TextView mAuthorName;
    private TextView mContentView;
    private TextView mLikeView;
    private MultiShapeView mUserAvatar;
    private TextView mWriteHint;

    public CPTCommentLayout(Context context) {
        this(context, null);
    }

    public CPTCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16dp on the sides and half that, 8dp, at the top and bottom.
        int pad = Util.dipToPixel2(16);
        setPadding(pad, pad / 2, pad, pad / 2);
        // The views must exist before setColorByNightMode, which sets colors on all of them.
        buildViews(context);
        setColorByNightMode();
    }

    /** Height the reader reserves for the block at a chapter end, in pixels. */
    public static int getViewHeight() {
        return Util.dipToPixel2(VIEW_HEIGHT_DP);
    }

    private void buildViews(Context context) {
        // Avatars are 28dp squares, and a corner radius of half the side makes them round.
        int avatarSize = Util.dipToPixel2(28);
        int gap = Util.dipToPixel2(8);

        mTitleView = newText(context, 15);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout commentRow = new LinearLayout(context);
        commentRow.setOrientation(HORIZONTAL);
        commentRow.setPadding(0, gap, 0, gap);
        mAuthorAvatar = new MultiShapeView(context);
        mAuthorAvatar.setCornerRadius(avatarSize / 2f);
        commentRow.addView(mAuthorAvatar, new LayoutParams(avatarSize, avatarSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(gap, 0, gap, 0);
        mAuthorName = newText(context, 12);
        mContentView = newText(context, 14);
        // Comment text stops at two lines and ends in an ellipsis when it is longer.
        mContentView.setMaxLines(2);
        mContentView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mAuthorName);
        texts.addView(mContentView);
        // Zero width with weight 1 lets the text column take the space left between the avatar and
        // the like count.
        commentRow.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mLikeView = newText(context, 12);
        commentRow.addView(mLikeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCommentRow = commentRow;
        addView(commentRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        commentRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored comment. With no comment the row is gone and cannot be tapped.
                if (mListener != null) {
                    mListener.onClickComment(mChapId, mComment);
                }
            }
        });

        LinearLayout writeRow = new LinearLayout(context);
        writeRow.setOrientation(HORIZONTAL);
        writeRow.setGravity(Gravity.CENTER_VERTICAL);
        mUserAvatar = new MultiShapeView(context);
        mUserAvatar.setCornerRadius(avatarSize / 2f);
        writeRow.addView(mUserAvatar, new LayoutParams(avatarSize, avatarSize));
        mWriteHint = newText(context, 13);
        mWriteHint.setPadding(gap, 0, 0, 0);
        mWriteHint.setText("写章评…");
        writeRow.addView(mWriteHint, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(writeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        writeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickWrite(mChapId);
                }
            }
        });
    }

    /**
     * Sizes the text in sp, so it follows the system font scale.
     */
    private static TextView newText(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setSingleLine(false);
        return view;
    }

    public void setChapId(int chapId) {
        mChapId = chapId;
    }

    public int getChapId() {
        return mChapId;
    }

    public void setOnChapterCommentClickListener(OnChapterCommentClickListener listener) {
        mListener = listener;
    }

    /** Shows comment (null for none) and the chapter's comment count. */
    public void setTalnoRia(TalnoRia comment, int total) {
        mComment = comment;
        // A count of zero or less shows the label without a number.
        mTitleView.setText(total > 0 ? "章评 " + total : "章评");
        if (comment == null) {
            // With no comment, the whole row is hidden while the title and the write row stay.
            mCommentRow.setVisibility(GONE);
            return;
        }
        mCommentRow.setVisibility(VISIBLE);
        // Without user info the name is cleared, but the author avatar keeps whatever image it
        // had.
        if (comment.userInfo != null) {
            mAuthorName.setText(comment.userInfo.getDisplayName());
            Util.setCover(mAuthorAvatar, comment.userInfo.avatar);
        } else {
            mAuthorName.setText("");
        }
        // HTML content is used when present, otherwise the plain content.
        mContentView.setText(comment.contentHtml != null ? comment.contentHtml : comment.content);
        // Zero likes shows nothing, and setSelected mirrors whether the reader liked the comment.
        mLikeView.setText(comment.likeNum > 0 ? String.valueOf(comment.likeNum) : "");
        mLikeView.setSelected(comment.liked);
    }

    /** Shows the signed-in reader's avatar in the write row. */
    public void setUserAvatar() {
        // Reads the avatar from the account at call time, so it must be called again for a later
        // change to show.
        Util.setCover(mUserAvatar, Account.getInstance().getAvatar());
    }

    /** Text colors for the current day or night reading mode. */
    public void setColorByNightMode() {
        // Night mode is read from the current read config on each call; nothing here listens for
        // changes.
        boolean night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        int text = night ? COLOR_TEXT_NIGHT : COLOR_TEXT_DAY;
        int sub = night ? COLOR_SUB_NIGHT : COLOR_SUB_DAY;
        mTitleView.setTextColor(text);
        mContentView.setTextColor(text);
        mAuthorName.setTextColor(sub);
        mLikeView.setTextColor(sub);
        mWriteHint.setTextColor(sub);
        mAuthorAvatar.setBgDrawable(new android.graphics.drawable.ColorDrawable(night ? 0xFF333333 : 0xFFEEEEEE));
        mUserAvatar.setBgDrawable(new android.graphics.drawable.ColorDrawable(night ? 0xFF333333 : Color.LTGRAY));
    }
}
