/*
 * Builds a horizontal row of a left step button, a weighted SeekBar and a right step button. The
 * SeekBar runs from 0 to max minus min, and getValue and setValue shift by min, so callers see
 * values from min to max. A drag reports adjust on each user move and onSeek when it is released.
 * A step button either hands the move to the button listener or moves the value itself and reports
 * both callbacks. init should run first, because max and min start at zero.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.tools.Util;

/**
 * A seek bar between two step buttons. Values run from min to max; adjust is reported while the
 * value moves and onSeek when a drag ends or a step is taken (a step goes to the button listener
 * instead, where one is set). While dragging, the view carries the
 * tag R.id.id_read_menu_seekbar_tracking = true.
 */
public class Line_SeekBar extends LinearLayout {

    protected SeekBar mSeekBar;
    protected TextView mLeftView;
    protected TextView mRightView;
    protected Aliquot mLeft;
    protected Aliquot mRight;
    protected int mMax;
    protected int mMin;
    private boolean mJustDownThumb;
    private ListenerSeek mListenerSeek;
    private ListenerSeekBtnClick mListenerBtnSeek;

    public Line_SeekBar(Context context) {
        super(context);
        setup(context);
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public Line_SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftView = newButton(context);
        mRightView = newButton(context);
        mSeekBar = new SeekBar(context);
        addView(mLeftView);
        // Zero width with weight 1 lets the bar take all the space the visible buttons leave.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightView);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are reported, so a setValue call from code does not trigger
                // adjust.
                if (fromUser && mListenerSeek != null) {
                    mListenerSeek.adjust(Line_SeekBar.this, getValue(), mMax);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The tag lets other code see that a drag is in progress; it is set to false
                // before onSeek is called.
                setTag(R.id.id_read_menu_seekbar_tracking, Boolean.TRUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTag(R.id.id_read_menu_seekbar_tracking, Boolean.FALSE);
                if (mListenerSeek != null) {
                    mListenerSeek.onSeek(Line_SeekBar.this, getValue(), mMax);
                }
            }
        });
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With just-down-thumb, a press away from the thumb is swallowed.
                if (!mJustDownThumb || event.getAction() != MotionEvent.ACTION_DOWN || mSeekBar.getThumb() == null) {
                    return false;
                }
                // The touch x is moved into thumb coordinates by removing the left padding and
                // adding the thumb offset. A press is swallowed when it lands more than one thumb
                // width beyond either edge: thumb bounds 100..140 accept x from 60 to 180.
                // Returning false leaves the SeekBar to handle the event as usual.
                Rect bounds = mSeekBar.getThumb().getBounds();
                float x = event.getX() - mSeekBar.getPaddingLeft() + mSeekBar.getThumbOffset();
                int slop = bounds.width();
                return x < bounds.left - slop || x > bounds.right + slop;
            }
        });
        OnClickListener stepClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons: the tapped view picks its Aliquot, and a side
                // without one does nothing.
                Aliquot aliquot = v == mLeftView ? mLeft : mRight;
                if (aliquot != null) {
                    step(aliquot.mAliquotValue);
                }
            }
        };
        mLeftView.setOnClickListener(stepClick);
        mRightView.setOnClickListener(stepClick);
    }

    private TextView newButton(Context context) {
        TextView view = new TextView(context);
        int pad = Util.dipToPixel2(context, 10);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        // The buttons stay hidden until init binds an Aliquot to them.
        view.setVisibility(GONE);
        return view;
    }

    private void bindAliquot(TextView view, Aliquot aliquot) {
        if (aliquot == null) {
            view.setVisibility(GONE);
            return;
        }
        view.setVisibility(VISIBLE);
        // Text takes priority over a string resource id; with neither, the label keeps its old
        // text. The icon is placed left of the text.
        if (aliquot.mText != null) {
            view.setText(aliquot.mText);
        } else if (aliquot.mTextId != 0) {
            view.setText(aliquot.mTextId);
        }
        if (aliquot.mIconId != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(aliquot.mIconId, 0, 0, 0);
        }
    }

    /** max, min, current value, the left and right step buttons; showValue is not drawn. */
    public void init(int max, int min, int value, Aliquot left, Aliquot right, boolean showValue) {
        mMax = max;
        // Min is capped at max so the range never goes negative: max 10 with min 20 gives both 10
        // and a bar of length 0.
        mMin = Math.min(min, max);
        mLeft = left;
        mRight = right;
        bindAliquot(mLeftView, left);
        bindAliquot(mRightView, right);
        // The bar's length is max minus min: max 255 with min 30 gives progress 0..225, and a
        // value of 100 shows as progress 70.
        mSeekBar.setMax(Math.max(0, mMax - mMin));
        // setValue runs after setMax so the new value is clamped and placed against the new range.
        setValue(value);
    }

    public void initSeekParam(int max, int min, int value, Aliquot left, Aliquot right, boolean showValue) {
        init(max, min, value, left, right, showValue);
    }

    /** New range and value, keeping the step buttons. */
    public void setSeekParam(int max, int min, int value) {
        // Passes showValue as false.
        init(max, min, value, mLeft, mRight, false);
    }

    /** The button listener, where there is one, makes the move; else the value moves by step within min..max. */
    protected void step(int step) {
        int value = getValue();
        int target = value + step;
        if (mListenerBtnSeek != null) {
            // The listener gets the current value, the step, and whether the target passes max or
            // min; the value is not changed here.
            mListenerBtnSeek.onClick(value, step, target > mMax, target < mMin);
            return;
        }
        // Steps that leave the range are dropped, not clamped: at value 9 with max 10, a step of 2
        // does nothing.
        if (target > mMax || target < mMin) {
            return;
        }
        setValue(target);
        if (mListenerSeek != null) {
            // Both callbacks fire, adjust and then onSeek, matching the moves and release of a
            // drag.
            mListenerSeek.adjust(this, target, mMax);
            mListenerSeek.onSeek(this, target, mMax);
        }
    }

    public int getValue() {
        return mSeekBar.getProgress() + mMin;
    }

    public void setValue(int value) {
        // Clamps into min..max, so with a range of 30..255 a value of 300 becomes 255.
        value = Math.max(mMin, Math.min(mMax, value));
        mSeekBar.setProgress(value - mMin);
    }

    public int getMax() {
        return mMax;
    }

    public void setListenerSeek(ListenerSeek l) {
        mListenerSeek = l;
    }

    public void setListenerBtnSeek(ListenerSeekBtnClick l) {
        mListenerBtnSeek = l;
    }

    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            mSeekBar.setThumb(thumb);
        }
    }

    public void setThumbDrawable(Drawable thumb) {
        setThumb(thumb);
    }

    /** Track drawn with bg and the passed part with progress. */
    public void setBarDrawables(Drawable bg, Drawable progress) {
        if (bg == null || progress == null) {
            return;
        }
        // The progress layer is wrapped in a ClipDrawable clipped from the left, so the filled
        // part grows with progress. The layer ids let the SeekBar find its background and progress
        // layers. If either drawable is null, the current bar is kept.
        LayerDrawable layer = new LayerDrawable(new Drawable[]{bg,
                new android.graphics.drawable.ClipDrawable(progress, Gravity.LEFT,
                        android.graphics.drawable.ClipDrawable.HORIZONTAL)});
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        mSeekBar.setProgressDrawable(layer);
    }

    public void setProgressDrawable(Drawable bg, Drawable progress) {
        setBarDrawables(bg, progress);
    }

    /** Only a tap on the thumb starts a drag; taps on the track are ignored. */
    public void setIsJustDownThumb(boolean justDownThumb) {
        mJustDownThumb = justDownThumb;
    }

    public void setAliquotColor(int color) {
        mLeftView.setTextColor(color);
        mRightView.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are enabled or disabled along with the row, so a disabled row ignores drags
        // and step taps.
        mSeekBar.setEnabled(enabled);
        mLeftView.setEnabled(enabled);
        mRightView.setEnabled(enabled);
    }
}
