/*
 * Builds the row in code in the constructor. setData fills it from a SubscribeItem and then sets
 * the switch through setSubscribeState. The mBinding flag in that method keeps the switch's
 * listener quiet, so only a user's toggle reaches OnSubscribeChangedListener. Either listener may
 * be left null; the handlers check for that before calling.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import model.SubscribeItem;

/**
 * Row of the follow-up reminder list: cover, name, author / latest chapter and a switch for the
 * reminder. Tapping the row opens the book; toggling the switch reports the new state.
 */
public class SubscribeItemLayout extends LinearLayout {

    public interface OnBookClickListener {
        void onBookClick();
    }

    public interface OnSubscribeChangedListener {
        void onSubscribeChanged(boolean isChecked);
    }

    private final ImageView mCover;
    private final TextView mName;
    private final TextView mDesc;
    private final Switch mSwitch;
    private OnBookClickListener mBookClickListener;
    private OnSubscribeChangedListener mSubscribeChangedListener;
    /** Set while the switch is changed from code, so no change is reported. */
    private boolean mBinding;

    public SubscribeItemLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp padding on the left and right, 10dp on the top and bottom.
        int pad = Util.dipToPixel2(16);
        setPadding(pad, Util.dipToPixel2(10), pad, Util.dipToPixel2(10));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover, new LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(64)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the text column all the space between the cover and the
        // switch, so long text is cut off instead of pushing the switch out.
        LayoutParams textsLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsLp.leftMargin = Util.dipToPixel2(12);
        textsLp.rightMargin = Util.dipToPixel2(12);
        addView(texts, textsLp);

        mName = new TextView(context);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mName.setTextColor(Color.parseColor("#222222"));
        mName.setSingleLine();
        mName.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mName);

        mDesc = new TextView(context);
        mDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mDesc.setTextColor(Color.parseColor("#999999"));
        mDesc.setSingleLine();
        mDesc.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mDesc);

        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fires both for taps and for setChecked calls made from code; mBinding tells the two
        // apart.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mBinding && mSubscribeChangedListener != null) {
                    mSubscribeChangedListener.onSubscribeChanged(isChecked);
                }
            }
        });

        // Taps on the switch are taken by the switch itself, so they do not reach this row
        // listener.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookClickListener != null) {
                    mBookClickListener.onBookClick();
                }
            }
        });
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        mBookClickListener = listener;
    }

    public void setOnSubscribeChangedListener(OnSubscribeChangedListener listener) {
        mSubscribeChangedListener = listener;
    }

    public void setData(SubscribeItem item) {
        // A null item leaves the row showing whatever it held before.
        if (item == null) {
            return;
        }
        mName.setText(item.bookName);
        // Example: author "A" and chapter "Ch 5" give "A · Ch 5". With no author the result is "Ch
        // 5". With no chapter it is the author alone, or empty text.
        String desc = item.author == null ? "" : item.author;
        if (!TextUtils.isEmpty(item.lastChapter)) {
            desc = TextUtils.isEmpty(desc) ? item.lastChapter : desc + " · " + item.lastChapter;
        }
        mDesc.setText(desc);
        // Cleared first so that, when there is no URL, the row does not keep showing an earlier
        // cover.
        mCover.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.picUrl)) {
            // Requested at the cover's own 48x64dp size in RGB_565.
            PluginRely.loadImage(mCover, item.picUrl, Util.dipToPixel2(48), Util.dipToPixel2(64), Bitmap.Config.RGB_565);
        }
        setSubscribeState(item.subscribeState);
    }

    /** 1 switches the reminder on, anything else off; no change is reported. */
    public void setSubscribeState(int state) {
        // setChecked calls the listener synchronously when the state changes, so the flag must be
        // set before the call and cleared after it.
        mBinding = true;
        mSwitch.setChecked(state == 1);
        mBinding = false;
    }
}
