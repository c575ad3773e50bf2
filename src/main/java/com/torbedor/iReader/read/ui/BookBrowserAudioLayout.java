package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;

import yb.BookBrowserPresenter;

/**
 * The bar over the page that offers the audio edition of the book: its name, and a play/pause
 * button. A click on the bar opens the audio book; the button plays or pauses it.
 */
public class BookBrowserAudioLayout extends LinearLayout {

    private final TextView mNameView;
    private final TextView mPlayButton;
    private BookBrowserAudioBean mBean;
    /** Playback was started from this bar and is only paused. */
    private boolean mStarted;

    public BookBrowserAudioLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(12);
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6333333);
        bg.setCornerRadius(Util.dipToPixel2(20));
        setBackground(bg);
        mNameView = new TextView(context);
        mNameView.setTextColor(Color.WHITE);
        mNameView.setSingleLine(true);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mNameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mPlayButton = new TextView(context);
        mPlayButton.setTextColor(Color.WHITE);
        mPlayButton.setPadding(pad, 0, 0, 0);
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateButton();
    }

    public void setData(BookBrowserAudioBean bean) {
        mBean = bean;
        mStarted = bean != null && bean.playing;
        mNameView.setText(bean == null ? "" : bean.bookName);
        updateButton();
    }

    public void setOnPlayBtnClickListener(View.OnClickListener listener) {
        mPlayButton.setOnClickListener(listener);
    }

    public void pauseAudio() {
        if (mBean != null) {
            mBean.playing = false;
        }
        updateButton();
    }

    /** Resumes a paused playback; false when nothing was playing, so the caller starts it anew. */
    public boolean resumeAudio(BookBrowserPresenter presenter) {
        if (mBean == null || !mStarted || presenter == null) {
            mStarted = mBean != null;
            return false;
        }
        presenter.playAudio(mBean, false);
        mBean.playing = true;
        updateButton();
        return true;
    }

    public void release() {
        pauseAudio();
        mStarted = false;
        mBean = null;
        setOnClickListener(null);
        mPlayButton.setOnClickListener(null);
    }

    private void updateButton() {
        mPlayButton.setText(mBean != null && mBean.playing ? "\u275A\u275A" : "\u25B6");
    }
}
