/*
 * Builds its whole layout in code in the constructor, so the view fields exist before any setter
 * runs, and shows one recommended book on a rounded white card. The caller sets the title with
 * setDialogType and the content with setRecBook; the index passed there is only stored for
 * getIndex. Tapping the book row or the read button opens the book, calls onAction and dismisses;
 * the next button hands the dialog to onNextBook without dismissing; the close mark only
 * dismisses.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.manager.RecBookDialogManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * Dialog recommending one book: cover, name, author, rating and summary, with "read now" (opens
 * the book's online entry, else its detail page), "another one" and close.
 */
public class RecBookDialog extends Dialog {

    public interface ActionListener {
        void onAction();

        void onNextBook(RecBookDialog dialog);
    }

    private final Activity mActivity;
    private int mDialogType;
    private RecBookDialogManager.RecBook mRecBook;
    private int mIndex;
    private ActionListener mActionListener;

    private TextView mTitle;
    private ImageView mCover;
    private TextView mName;
    private TextView mInfo;
    private TextView mDesc;

    public RecBookDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        // The no-title feature has to be requested before setContentView, as the window refuses
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Taps outside do not close it; the back key still can, since cancelable is left at its
        // default.
        setCanceledOnTouchOutside(false);
    }

    /** 1: shown at the day's first cold start; other types: plain recommendation. */
    public void setDialogType(int type) {
        mDialogType = type;
        // Type 1 picks the first title string; every other value picks the second.
        mTitle.setText(type == 1 ? "今日为你推荐" : "猜你喜欢");
    }

    public int getDialogType() {
        return mDialogType;
    }

    public void setRecBook(RecBookDialogManager.RecBook book, int index) {
        mRecBook = book;
        mIndex = index;
        // With a null book the previous texts and cover stay on screen, while openBook then does
        // nothing.
        if (book == null) {
            return;
        }
        mName.setText(book.bookName);
        String info = book.author == null ? "" : book.author;
        if (!TextUtils.isEmpty(book.bookRating)) {
            // Joins author and rating: author "A" and rating "8.5" give "A · 8.5分"; with no author
            // only "8.5分"; with no rating only the author.
            info = TextUtils.isEmpty(info) ? book.bookRating + "分" : info + " · " + book.bookRating + "分";
        }
        mInfo.setText(info);
        mDesc.setText(book.description);
        // Clears the cover first so the previous book's image does not remain while the new one
        // loads or when there is no URL.
        mCover.setImageDrawable(null);
        if (!TextUtils.isEmpty(book.coverUrl)) {
            // Loads at the cover slot's 90 by 120 dp size, in RGB_565, which uses two bytes per
            // pixel instead of four for ARGB_8888.
            PluginRely.loadImage(mCover, book.coverUrl, Util.dipToPixel2(90), Util.dipToPixel2(120), Bitmap.Config.RGB_565);
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    private void openBook() {
        if (mRecBook == null) {
            return;
        }
        // The URL takes precedence; the detail page is used only for a positive book id, and with
        // neither nothing opens.
        if (!TextUtils.isEmpty(mRecBook.url)) {
            PluginRely.startActivityOrFragment(mActivity, mRecBook.url, new Bundle());
        } else if (mRecBook.bookId > 0) {
            PluginRely.openBookDetail(String.valueOf(mRecBook.bookId));
        }
    }

    private View buildContent() {
        int pad = Util.dipToPixel2(20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel2(12));
        root.setBackground(bg);
        root.setMinimumWidth(Util.dipToPixel2(290));

        LinearLayout head = new LinearLayout(getContext());
        head.setGravity(Gravity.CENTER_VERTICAL);
        mTitle = text(18, "#222222");
        // The title takes the remaining width so the close mark stays at the right edge.
        head.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text(18, "#999999");
        close.setText("×");
        close.setGravity(Gravity.CENTER);
        // A 48 dp minimum in both directions gives the close mark a touch area larger than its
        // glyph.
        close.setMinWidth(Util.dipToPixel2(48));
        close.setMinHeight(Util.dipToPixel2(48));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        head.addView(close);
        root.addView(head);

        LinearLayout book = new LinearLayout(getContext());
        book.setPadding(0, Util.dipToPixel2(16), 0, Util.dipToPixel2(16));
        mCover = new ImageView(getContext());
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        book.addView(mCover, new LinearLayout.LayoutParams(Util.dipToPixel2(90), Util.dipToPixel2(120)));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(Util.dipToPixel2(12), 0, 0, 0);
        mName = text(16, "#222222");
        mInfo = text(13, "#999999");
        mDesc = text(13, "#666666");
        // The summary is capped at four lines, ending with an ellipsis.
        mDesc.setMaxLines(4);
        mDesc.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mName);
        texts.addView(mInfo);
        texts.addView(mDesc);
        book.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The whole book row is tappable and acts like the read button.
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRead();
            }
        });
        root.addView(book);

        LinearLayout buttons = new LinearLayout(getContext());
        TextView next = button("换一本", "#F2F2F2", "#333333");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    // The dialog itself is passed so the listener can call setRecBook on it; this
                    // click does not dismiss.
                    mActionListener.onNextBook(RecBookDialog.this);
                }
            }
        });
        TextView read = button("立即阅读", "#FF5C39", "#FFFFFF");
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRead();
            }
        });
        // Each button gets its own layout params because only the second carries a left margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Util.dipToPixel2(40), 1);
        buttons.addView(next, lp);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, Util.dipToPixel2(40), 1);
        lp2.leftMargin = Util.dipToPixel2(12);
        buttons.addView(read, lp2);
        root.addView(buttons);
        return root;
    }

    /**
     * The book is opened before dismissing, and onAction runs even when openBook found nothing to
     * open.
     */
    private void onRead() {
        openBook();
        if (mActionListener != null) {
            mActionListener.onAction();
        }
        dismiss();
    }

    /**
     * Sizes are in sp, so they follow the user's font scale.
     */
    private TextView text(int sp, String color) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.parseColor(color));
        return tv;
    }

    private TextView button(String label, String bgColor, String textColor) {
        TextView tv = text(15, textColor);
        tv.setText(label);
        tv.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(bgColor));
        bg.setCornerRadius(Util.dipToPixel2(20));
        tv.setBackground(bg);
        return tv;
    }
}
