package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the reading page's catalog lists, bound to one item of type T. */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    /** Told the row's position when a control of the row is tapped. */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    protected final Context context;
    protected T data;
    protected int position;
    protected OnItemClickListener itemClickListener;

    public BaseHolder(Context context, View view) {
        super(view);
        this.context = context;
        bindViews(view);
    }

    protected abstract void bindViews(View view);

    public void bindData(T data, int position) {
        this.data = data;
        this.position = position;
    }

    /** Recolours the row for the reading theme. */
    protected void applyTheme() {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public T getData() {
        return data;
    }
}
