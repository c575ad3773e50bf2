/*
 * Holds an OperateFloatBean for other code to read back. The setter only stores the bean; it does
 * not change children or ask for a redraw.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.ui.fetcher.OperateFloatBean;

/** An operation float over the shelf, holding the data it shows. */
public class OperateFloatView extends FrameLayout {

    /**
     * Null until setFloatBean is called.
     */
    private OperateFloatBean floatBean;

    public OperateFloatView(Context context) {
        super(context);
    }

    public OperateFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperateFloatBean getFloatBean() {
        return floatBean;
    }

    public void setFloatBean(OperateFloatBean bean) {
        floatBean = bean;
    }
}
