package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;

/**
 * A text view that reports one show event for the item it stands for, the first time it is
 * attached to the window after expose() was called.
 */
public class ExposeTextView extends AppCompatTextView {

    private BookEvent mEvent;
    private boolean mReported;

    public ExposeTextView(Context context) {
        super(context);
    }

    public ExposeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void expose(BookEvent event) {
        mEvent = event;
        mReported = false;
        if (isAttachedToWindow()) {
            report();
        }
    }

    public BookEvent getExposedEvent() {
        return mEvent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        report();
    }

    private void report() {
        if (mEvent == null || mReported) {
            return;
        }
        mReported = true;
        SensorsDataHelper.trackItemShow(mEvent.getItemId(), mEvent.getShowLocation(), mEvent.getItemType(), 0);
    }
}
