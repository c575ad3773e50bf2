/*
 * Binds one FloatInfo to a text bubble and routes taps to a FloatListener: a click reports
 * onClick, a long press onClose, each with the bound info. bindData also builds an
 * OperateFloatBean from the info's id, name and block fields and hands it to OperateFloatView
 * through setFloatBean; a null info clears the text and passes a null bean.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.torbedor.iReader.ui.fetcher.FloatInfo;
import com.torbedor.iReader.ui.fetcher.OperateFloatBean;

/**
 * The shelf's float bubble: its text opens the entry, a long press closes it. It is the shelf's
 * operation float (found by id_operate_float), whose bean the exposure report reads.
 */
public class BookFloatView extends OperateFloatView {

    public interface FloatListener {
        void onClick(BookFloatView v, FloatInfo info);

        void onClose(BookFloatView v, FloatInfo info);
    }

    private final TextView textView;
    private FloatInfo info;
    private FloatListener listener;

    public BookFloatView(Context context) {
        super(context);
        textView = new TextView(context);
        addView(textView);
        textView.setOnClickListener(v -> {
            if (listener != null) {
                // info is null if bindData was never called or was given null, so the listener
                // must accept null.
                listener.onClick(this, info);
            }
        });
        textView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onClose(this, info);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    public void bindData(FloatInfo info) {
        this.info = info;
        textView.setText(info == null ? "" : info.getName());
        OperateFloatBean bean = null;
        if (info != null) {
            bean = new OperateFloatBean();
            bean.resId = info.getId();
            bean.resName = info.getName();
            bean.blockId = info.getBlockId();
            bean.blockName = info.getBlockName();
        }
        setFloatBean(bean);
    }

    public void setListener(FloatListener listener) {
        this.listener = listener;
    }
}
