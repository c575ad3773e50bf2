/*
 * Builds a single book row in code: a cover on the left, a title with the author below it beside
 * the cover, an action label at the top right, a badge at the bottom right and a line of tags
 * along the bottom. bindBook fills these views from one book and reports it to the expose listener
 * right away. A click anywhere on the row reports the bound book to the click listener. The expose
 * listener must be set before bindBook for that report to be seen.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import listener.OnBookClickListener;
import listener.OnBookExposeListener;

import gold.task.BookListData;
import gold.task.BookListData.BookItem2;

public class QuitVerticalBookItemLayout extends ConstraintLayout {

    /**
     * The book from the last bindBook call; it is null until then, and the click handler passes it
     * on as it is.
     */
    public BookItem2 book;
    public RatioCoverView cover;
    public TextView titleView;
    public TextView authorView;
    public TextView tagsView;
    public TextView badgeView;
    public TextView actionView;

    public OnBookClickListener bookClickListener;
    public OnBookExposeListener bookExposeListener;

    public QuitVerticalBookItemLayout(Context context) {
        super(context);
        initViews(context);
    }

    public void setOnBookClickListener(OnBookClickListener bookClickListener) {
        this.bookClickListener = bookClickListener;
    }

    public void setOnBookExposeListener(OnBookExposeListener bookExposeListener) {
        this.bookExposeListener = bookExposeListener;
    }

    public void bindBook(BookListData.BookItem2 book) {
        this.book = book;

        // book info
        Util.setCover(cover, book.cover);
        titleView.setText(book.name);
        authorView.setText(book.author);
        tagsView.setText(Util.appendTagStr(book.tags, 0, 0));
        // A missing badge clears the text, so a reused row does not keep the previous book's
        // badge.
        if (book.badge != null) {
            badgeView.setText(book.badge.text);
        } else {
            badgeView.setText(null);
        }

        // Exposure is reported on every bind, not when the row becomes visible, so binding the
        // same book twice reports it twice.
        if (bookExposeListener != null) {
            bookExposeListener.onBookExpose(book);
        }
    }

    public void initViews(Context context) {
        // Sizes are converted from dp once here and reused by the layout params below.
        final int COVER_CORNER = Util.dipToPixel2(context, 3);
        final int BACK_CORNER = Util.dipToPixel2(context, 8);
        final int SPACE_10 = Util.dipToPixel2(context, 10);
        final int SPACE_11 = Util.dipToPixel2(context, 11);
        final int SPACE_12 = Util.dipToPixel2(context, 12);
        final int SPACE_14 = Util.dipToPixel2(context, 14);
        final int SPACE_15 = Util.dipToPixel2(context, 15);
        final int SPACE_16 = Util.dipToPixel2(context, 16);
        final int SPACE_20 = Util.dipToPixel2(context, 20);
        final int SPACE_24 = Util.dipToPixel2(context, 24);
        final int SPACE_57 = Util.dipToPixel2(context, 57);
        final int COVER_HEIGHT = Util.dipToPixel2(context, 75);

        setBackgroundDrawable(
                Util.getShapeRoundBg(Color.TRANSPARENT, Color.TRANSPARENT, BACK_CORNER, 0x08000000));
        // The row needs an id because the children below anchor their constraints to getId().
        setId(View.generateViewId());

        // cover
        RatioCoverView cover = new RatioCoverView(context);
        cover.setId(View.generateViewId());
        cover.setRoundRadius(COVER_CORNER);
        // A width-to-height ratio of 3:4, which matches the dimensionRatio given to its layout
        // params.
        cover.setAspectRatio(0.75f);
        cover.setBgDrawable(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        // Height is fixed and width is left to wrap, so RatioCoverView derives the width from the
        // height: if COVER_HEIGHT comes to 200 px with no padding, the width is 200 × 0.75 = 150
        // px.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, COVER_HEIGHT);
        lp.dimensionRatio = "3:4";
        lp.topMargin = SPACE_10;
        lp.bottomMargin = SPACE_10;
        lp.leftMargin = SPACE_20;
        // Anchored to the row's start and centred vertically by constraining both its top and
        // bottom to the row.
        lp.startToStart = getId();
        lp.topToTop = getId();
        lp.bottomToBottom = getId();
        addView(cover, lp);
        this.cover = cover;

        // actionView
        TextView actionView = new TextView(context);
        actionView.setId(View.generateViewId());
        actionView.setText("去看看");
        actionView.setGravity(Gravity.CENTER);
        actionView.setTextColor(0xff333333);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        actionView.getPaint().setFakeBoldText(true);
        actionView.setIncludeFontPadding(false);
        actionView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, SPACE_12, 0xffffdc00));
        lp = new ConstraintLayout.LayoutParams(SPACE_57, SPACE_24);
        lp.rightMargin = SPACE_20;
        lp.topMargin = SPACE_11;
        lp.endToEnd = getId();
        lp.topToTop = getId();
        addView(actionView, lp);
        this.actionView = actionView;

        // titleView
        TextView titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setIncludeFontPadding(false);
        // MATCH_CONSTRAINT with constrainedWidth makes the title fill the space between the cover
        // and the action label, and its single line ends in an ellipsis when the text runs longer.
        lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.constrainedWidth = true;
        lp.leftMargin = SPACE_16;
        lp.rightMargin = SPACE_16;
        lp.topMargin = SPACE_15;
        lp.startToEnd = cover.getId();
        lp.endToStart = actionView.getId();
        lp.topToTop = getId();
        addView(titleView, lp);
        this.titleView = titleView;

        // authorView
        TextView authorView = new TextView(context);
        authorView.setId(View.generateViewId());
        authorView.setMaxLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        authorView.setTextColor(0xff666666);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        authorView.setIncludeFontPadding(false);
        lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.constrainedWidth = true;
        lp.leftMargin = SPACE_16;
        lp.rightMargin = SPACE_16;
        lp.topMargin = SPACE_11;
        lp.startToEnd = cover.getId();
        lp.endToStart = actionView.getId();
        // Placed under the title, with the same horizontal bounds.
        lp.topToBottom = titleView.getId();
        addView(authorView, lp);
        this.authorView = authorView;

        // badgeView
        TextView badgeView = new TextView(context);
        badgeView.setId(View.generateViewId());
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextColor(0xffff5a00);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        badgeView.getPaint().setFakeBoldText(true);
        lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = SPACE_20;
        lp.bottomMargin = SPACE_14;
        lp.endToEnd = getId();
        lp.bottomToBottom = getId();
        addView(badgeView, lp);
        this.badgeView = badgeView;

        // tagsView
        TextView tagsView = new TextView(context);
        tagsView.setId(View.generateViewId());
        tagsView.setMaxLines(1);
        tagsView.setEllipsize(TextUtils.TruncateAt.END);
        tagsView.setTextColor(0xff999999);
        tagsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tagsView.setIncludeFontPadding(false);
        // The tags share the bottom line with the badge and stop at the badge's start, so a wider
        // badge leaves less room for the tags.
        lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.constrainedWidth = true;
        lp.leftMargin = SPACE_16;
        lp.rightMargin = SPACE_16;
        lp.bottomMargin = SPACE_14;
        lp.startToEnd = cover.getId();
        lp.endToStart = badgeView.getId();
        lp.bottomToBottom = getId();
        addView(tagsView, lp);
        this.tagsView = tagsView;


        // click listener
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (bookClickListener != null) {
                    bookClickListener.onBookClick(book);
                }
                // The click is also passed to the analytics helper whether or not a listener is
                // set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
