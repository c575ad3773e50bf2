/*
 * Shows the auto-scroll control bar with slower and faster buttons, a speed readout, a run-state
 * toggle, a page-mode toggle and a styled quit icon and label. init sets the speed range and
 * starting value before build shows them. onAjust moves and clamps the speed, and sendSpeedChange
 * posts a delayed message whose handler reports the current speed and direction to
 * ListenerAutoScroll. setAutoScrollListener must be called before build, because build hands that
 * listener to the page-type view.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.DeviceFlags;

public class WindowAutoScroll extends WindowBase {

    private static final int WHAT_SCROLL = 2;         // 滚屏
    public static final int SCROLL_MAX_SPPEED = 100;
    public static final int SCROLL_MIN_SPPEED = 1;
    private TextView tv_decelerate;   // 减速
    private TextView tv_accelerate;   // 加速
    private ImageView autoScrollQuitIcon;    // 退出
    private TextView autoScrollQuitTextView;    // 退出
    private View mStateView;
    private TextView mSizeView;
    private TextView mPageTypeView;
    /**
     * Current speed and its inclusive bounds, all set by init; onAjust keeps mCurSize within
     * mMinSize to mMaxSize.
     */
    private int mCurSize;
    private int mMaxSize;
    private int mMinSize;
    private ListenerAutoScroll mListener;
    /**
     * Held until build attaches it to the page-type view; setting it after build does not reach
     * that view.
     */
    private View.OnClickListener mAutoScrollTypeListener;

    public WindowAutoScroll(Context context) {
        super(context);
    }

    public WindowAutoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowAutoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addBottomBackground() {
    }

    @Override
    public void build(int height) {
        super.build(height);
        enableAnimation();
        ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.pop_auto_scroll, null);
        // Elements 0 and 2 of the device insets become the left and right padding; top and bottom
        // padding are zeroed.
        layout.setPadding(DeviceFlags.getInsets()[0], 0, DeviceFlags.getInsets()[2], 0);
        layout.setBackground(ReadMenuAdapter.getAutoScrollBgRes());

        tv_decelerate = (TextView) layout.findViewById(R.id.tv_decelerate);//减速
        tv_accelerate = (TextView) layout.findViewById(R.id.tv_accelerate);//加速
        autoScrollQuitTextView = (TextView) layout.findViewById(R.id.Id_read_menu_quit_autoread_tv);
        autoScrollQuitIcon = (ImageView) layout.findViewById(R.id.Id_read_menu_quit_autoread_iv);
        tv_decelerate.setBackgroundResource(ReadMenuAdapter.getAutoScrollBtnBgRes());
        tv_accelerate.setBackgroundResource(ReadMenuAdapter.getAutoScrollBtnBgRes());

        // Both speed buttons share the tap and long-press listeners, which tell them apart by
        // identity.
        tv_decelerate.setOnClickListener(btnClickListener);
        tv_accelerate.setOnClickListener(btnClickListener);
        tv_decelerate.setOnLongClickListener(longPressClickListener);
        tv_accelerate.setOnLongClickListener(longPressClickListener);



        mStateView = layout.findViewById(R.id.run_scroll_state);
        mStateView.setOnClickListener(btnClickListener);
        mSizeView = (TextView) layout.findViewById(R.id.run_scroll_size);
        // Shows the value given to init, so init must come before build for the readout to be
        // current.
        mSizeView.setText(APP.getString(R.string.tip_scroll_speed) + " " + mCurSize);

        mPageTypeView = (TextView) layout.findViewById(R.id.menu_auto_scroll_page_type_id);
        mPageTypeView.setOnClickListener(mAutoScrollTypeListener);
        int textColor = ReadMenuAdapter.getMenuTextColor();
        tv_decelerate.setTextColor(textColor);
        tv_accelerate.setTextColor(textColor);
        mSizeView.setTextColor(textColor);
        mPageTypeView.setTextColor(textColor);
        autoScrollQuitTextView.setTextColor(textColor);
        autoScrollQuitIcon.setImageResource(ReadMenuAdapter.getAutoScrollQuitRes());

        addButtom(layout);
    }

    public void init(int max, int min, int cur) {
        mMaxSize = max;
        mMinSize = min;
        mCurSize = cur;
    }

    /**
     * Adds the step, clamps to the bounds and refreshes the readout either way. Returns true only
     * when clamping happened, so taps at a bound send no change. Example with min 1 and max 100:
     * +1 from 100 gives 101, which is clamped to 100 and returns true; -1 from 50 gives 49 and
     * returns false.
     */
    protected boolean onAjust(int size) {
        boolean result = true;
        mCurSize += size;
        if (mCurSize > mMaxSize) {
            mCurSize = mMaxSize;
        } else if (mCurSize < mMinSize) {
            mCurSize = mMinSize;
        } else {
            result = false;
        }
        mSizeView.setText(APP.getString(R.string.tip_scroll_speed) + " " + mCurSize);
        return result;
    }

    public void setAutoScrollListener(View.OnClickListener listener) {
        mAutoScrollTypeListener = listener;
    }

    /**
     * Colors one part of the five-character label: an argument of 0 colors characters 0 to 2,
     * before the slash, and any other value colors 3 to 5, after it.
     */
    public void setAutoScrollText(int i) {
        SpannableString s = new SpannableString("滚屏/覆盖");
        int startLoc = i == 0 ? 0 : s.length() - 2;
        int endLoc = (i == 0 ? 2 : s.length());
        s.setSpan(new ForegroundColorSpan(ReadMenuAdapter.getAutoScrollTypeColor()), startLoc, endLoc, Spanned
                 .SPAN_INCLUSIVE_INCLUSIVE);
        mPageTypeView.setText(s);
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        mListener = listener;
    }

    /**
     * The state view asks the listener to change the scroll status with true; the speed buttons
     * step by one and post a change only if onAjust did not clamp.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == mStateView) {
                if (mListener != null) {
                    mListener.changeScrollStatus(true);
                }
            } else {
                if (v == tv_decelerate) {// 减速
                    if (!onAjust(-1)) {
                        sendSpeedChange(false);
                    }
                } else if (v == tv_accelerate) {// 加速
                    if (!onAjust(1)) {
                        sendSpeedChange(true);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Returning true consumes the long press, so no click follows when the button is released.
     */
    private View.OnLongClickListener longPressClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            if (view == tv_decelerate) {// 减速
                onSpeedButtonPress(view, -1);
            } else if (view == tv_accelerate) {// 加速
                onSpeedButtonPress(view, 1);
            }
            return true;
        }
    };

    /**
     * Steps the speed once, then reschedules itself on speedHandler every 100 ms while the view
     * stays pressed; after release it sends one change in the step's direction. For example,
     * holding faster from 10 for about one second gives roughly ten steps near 20, then a single
     * report. Unlike a tap, this release report is sent even at a bound.
     */
    private void onSpeedButtonPress(final View view, final int animSpeed) {
        onAjust(animSpeed);
        if (view.isPressed()) {
            speedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSpeedButtonPress(view, animSpeed);
                }
            }, 100);
        } else {
            sendSpeedChange(animSpeed > 0);
        }
    }

    /**
     * arg1 carries only the direction as 1 or -1. The speed is read from mCurSize when the message
     * is handled 100 ms later, so steps made in between are included.
     */
    private void sendSpeedChange(boolean accelerate) {
        Message msg = speedHandler.obtainMessage();
        msg.what = WHAT_SCROLL;
        msg.arg1 = accelerate ? 1 : -1;
        speedHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the window; both delayed runnables and speed messages go through it.
     */
    private Handler speedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_SCROLL:
                if (mListener != null) {
                    mListener.changeSpeed(mCurSize, msg.arg1);
                }
                break;
            }
        }
    };
}
