/*
 * Builds its whole layout in code: a weighted row of book cells and a close mark, over a rounded
 * dark background. Each call to bindHistory rebuilds the cells from reading history and shows or
 * hides the pop depending on whether any cell was made. Each cell keeps its ReadHistoryModel as a
 * tag and passes taps to the presenter, so taps do nothing until setPresenter has been called.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.ContinueReadPresenter;
import com.vellelor.iReaderFree.R;

import java.util.List;

/**
 * The "continue reading" pop for several books: a row with the covers and names of the books read
 * last (up to four) and a close mark. A tap on a book opens it where it was left.
 */
public class ColdOpenBookPopView2 extends LinearLayout implements View.OnClickListener {

    /**
     * Caps the cells that are created, not the records that are scanned, so skipped records do not
     * use up a slot.
     */
    private static final int MAX_BOOKS = 4;

    private ContinueReadPresenter presenter;
    private final LinearLayout booksLayout;

    public ColdOpenBookPopView2(Context context) {
        this(context, null);
    }

    public ColdOpenBookPopView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 10dp serves as padding on every side and as the gap to the left of the close
        // mark.
        int padding = Util.dipToPixel2(10);
        setPadding(padding, padding, padding, padding);
        // The colour is ARGB with alpha 0xd9, that is 217 of 255, so the background is about 85%
        // opaque black.
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0xd9000000));
        booksLayout = new LinearLayout(context);
        booksLayout.setOrientation(HORIZONTAL);
        // Zero width with weight 1 lets the book row take all of the space left beside the close
        // mark.
        addView(booksLayout, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(0xffffffff);
        close.setTextSize(18);
        close.setPadding(padding, 0, 0, 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides only this view; its parent keeps its visibility, and the shared
                // flag is set.
                setVisibility(GONE);
                ColdStartHelper.ttsActive = true;
            }
        });
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPresenter(ContinueReadPresenter presenter) {
        this.presenter = presenter;
    }

    /** Shows the given records (newest first); nothing to show hides the pop. */
    public void bindHistory(List<ReadHistoryModel> list) {
        booksLayout.removeAllViews();
        if (list != null) {
            for (ReadHistoryModel model : list) {
                // For example, six named records give four cells, and the last two are never
                // looked at.
                if (booksLayout.getChildCount() >= MAX_BOOKS) break;
                // Null records or records without a name are skipped and take no slot.
                if (model == null || TextUtils.isEmpty(model.bookName)) continue;
                // Each cell has the same weight, so with two books each takes half of the row.
                booksLayout.addView(createBookView(model), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        if (booksLayout.getChildCount() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The parent may have been hidden before, so it is shown together with the pop; the empty
        // case returns earlier and leaves the parent as it is.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setVisibility(VISIBLE);
        }
    }

    private View createBookView(ReadHistoryModel model) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder stays in place until loadImage delivers the cover, fetched by a URL that
        // ends with the book id.
        cover.setImageResource(R.drawable.ic_read_end_default_cover_1);
        int width = Util.dipToPixel2(48);
        int height = Util.dipToPixel2(64);
        item.addView(cover, new LayoutParams(width, height));
        // The 48 by 64 dp size is passed on to the loader, and RGB_565 uses 2 bytes per pixel with
        // no alpha.
        PluginRely.loadImage(cover, URL.appendURLParam(URL.URL_COVER_DOWNLOAD + model.bookId), width, height, Bitmap.Config.RGB_565);
        TextView name = new TextView(getContext());
        name.setText(model.bookName);
        name.setTextColor(0xffffffff);
        name.setTextSize(11);
        // Long names are cut to a single line ending in an ellipsis.
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        item.addView(name, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tag lets the presenter's click handler tell from the view which book was tapped.
        item.setTag(model);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // The presenter receives the tapped cell and a fixed view id; with no presenter set,
            // the tap is dropped.
            presenter.onContinueReadClick(v, R.id.read_continue_tv);
        }
    }
}
