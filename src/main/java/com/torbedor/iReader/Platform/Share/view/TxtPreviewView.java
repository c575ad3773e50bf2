/*
 * Builds a white, round-cornered share card in code for one of four share kinds (quoted book text,
 * book review, chapter comment or idea comment) and fills it from a Bundle. The share type given
 * to the constructor decides which optional views initViews creates and how their ConstraintLayout
 * constraints chain together, so bindShareData must later receive the same type. Each bind method
 * reads its Bundle keys, starts an asynchronous cover load, formats the text through formatContent
 * and renders a QR code. A successful cover load also starts a background blur whose result
 * becomes the header background. onMeasure rebuilds the rounded clip path that dispatchDraw
 * applies before any child is drawn.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.kwad.sdk.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.TaskDispatcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.app.TokenStore;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.PlayerCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The layout is built entirely in code; children are placed by constraints that refer to resource
 * ids, so each id set in initViews must stay unique within the card.
 */
public class TxtPreviewView extends ConstraintLayout
{
    /**
     * Tag for the log lines in loadCover, which are written only when PluginRely reports a
     * debuggable build.
     */
    private static final String      logTag       = "TxtPreviewView";

    /**
     * Header band image; it starts as a flat gray fill and is replaced by the blurred cover once
     * applyBlurredBackground finishes.
     */
    private ImageView                backgroundView;

    /**
     * Cover inside the header band; it keeps its default drawable if loading fails or the bitmap
     * arrives recycled.
     */
    private               CoverView  bookCoverView;
    private               TextView   bookNameView;
    private               TextView   bookAuthorView;

    /**
     * Receives the bitmap from createQrCode in every bind method.
     */
    private               ImageView    qrCodeView;

    /**
     * Created only for book_txt and comment_chapter and null otherwise; initViews tests it to
     * choose what the content view hangs below.
     */
    private               TextView     chapterNameView;
    /**
     * Created only for comment_book; only bindBookComment writes to it.
     */
    private               RatingBar2   ratingBar;
    /**
     * Created only for comment_idea, to show the original passage the idea refers to.
     */
    private               TextView     ideaSummaryView;

    /**
     * Avatar and nick are created only for the three comment types; a null avatarView is how
     * initViews decides that the date stands alone.
     */
    private               CoverView   avatarView;
    private               TextView    nickView;
    /**
     * Always created; its constraints depend on whether the avatar exists.
     */
    private               TextView    dateView;

    /**
     * Always created and filled through formatContent by every bind method.
     */
    private TextView contentView;

    /**
     * Reused on every measure so that drawing allocates nothing; onMeasure fills both and
     * dispatchDraw reads the path.
     */
    private final RectF  clipRect = new RectF();
    private final Path   clipPath = new Path();

    /**
     * Builds the whole view tree at once, so the share type chosen here fixes which optional views
     * exist for the lifetime of this instance.
     */
    public TxtPreviewView(@NonNull Context context, String shareType)
    {
        super(context);
        initViews(context, shareType);
    }

    /**
     * Fills the quoted-text card and relies on chapterNameView, which exists only when the view
     * was built for book_txt. A missing time falls back to now, and a missing or null qrcode falls
     * back to the share APK link.
     */
    private void bindBookTxt(Bundle bundle)
    {
        String bookCover = bundle.getString("bookCover");
        String bookName = bundle.getString("bookName");
        String bookAuthor = bundle.getString("bookAuthor");
        String chapName = bundle.getString("chapName");
        String content = bundle.getString("txt");
        long shareTime = bundle.getLong("time", System.currentTimeMillis());
        String qrcode = bundle.getString("qrcode", URL.getShareAPkUrl());
        loadCover(bookCover);
        // An empty or null book name shows a fixed unavailable message in place of the title and
        // hides the author line.
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(bookName);
            bookAuthorView.setText(bookAuthor);
        }
        bookAuthorView.setText(bookAuthor);
        // noEnter is true here, so the first paragraph gets the same tab indent as the later ones.
        contentView.setText(formatContent(true, content));
        chapterNameView.setText(chapName);
        // The label is set first and the share time is then appended as year, month and day joined
        // by hyphens.
        dateView.setText("- 摘录于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(shareTime)));
        qrCodeView.setImageBitmap(createQrCode(qrcode));
    }

    /**
     * Needs ratingBar, avatarView and nickView, which exist only when the view was built for
     * comment_book; the rating defaults to 5 when the key is absent.
     */
    private void bindBookComment(Bundle bundle)
    {
        String bookCover = bundle.getString("bookCover");
        String bookName = bundle.getString("bookName");
        String bookAuthor = bundle.getString("bookAuthor");
        int rating = bundle.getInt("rating", 5);
        String content = bundle.getString("txt");
        String txtAuthorNick = bundle.getString("txtAuthorNick");
        String txtAuthorAvatar = bundle.getString("txtAuthorAvatar");
        long shareTime = bundle.getLong("time", System.currentTimeMillis());
        String qrcode = bundle.getString("qrcode", URL.getShareAPkUrl());
        loadCover(bookCover);
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(bookName);
            bookAuthorView.setText(bookAuthor);
        }
        // noEnter is false, so the first paragraph starts without an indent and only the
        // paragraphs after a line break get one.
        contentView.setText(formatContent(false, content));
        ratingBar.setRating(rating);
        // The avatar goes through Util.setCover, whereas the book cover goes through loadCover,
        // which also drives the blurred background.
        Util.setCover(avatarView, txtAuthorAvatar);
        nickView.setText(txtAuthorNick);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(shareTime)));
        qrCodeView.setImageBitmap(createQrCode(qrcode));
    }

    /**
     * Same flow as the book comment, but it shows the chapter name in place of a rating; it relies
     * on chapterNameView and the avatar views that are built for comment_chapter.
     */
    private void bindChapterComment(Bundle bundle)
    {
        String bookCover = bundle.getString("bookCover");
        String bookName = bundle.getString("bookName");
        String bookAuthor = bundle.getString("bookAuthor");
        String chapName = bundle.getString("chapName");
        String content = bundle.getString("txt");
        String txtAuthorNick = bundle.getString("txtAuthorNick");
        String txtAuthorAvatar = bundle.getString("txtAuthorAvatar");
        long shareTime = bundle.getLong("time", System.currentTimeMillis());
        String qrcode = bundle.getString("qrcode", URL.getShareAPkUrl());
        loadCover(bookCover);
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(bookName);
            bookAuthorView.setText(bookAuthor);
        }
        bookAuthorView.setText(bookAuthor);
        chapterNameView.setText(chapName);
        contentView.setText(formatContent(false, content));
        Util.setCover(avatarView, txtAuthorAvatar);
        nickView.setText(txtAuthorNick);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(shareTime)));
        qrCodeView.setImageBitmap(createQrCode(qrcode));
    }

    /**
     * Puts the original passage in the idea summary box above the user's note; it needs the views
     * that are created for comment_idea.
     */
    private void bindIdeaComment(Bundle bundle)
    {
        String bookCover = bundle.getString("bookCover");
        String bookName = bundle.getString("bookName");
        String bookAuthor = bundle.getString("bookAuthor");
        String ideaOriginal = bundle.getString("ideaOriginal");
        String content = bundle.getString("txt");
        String txtAuthorNick = bundle.getString("txtAuthorNick");
        String txtAuthorAvatar = bundle.getString("txtAuthorAvatar");
        long shareTime = bundle.getLong("time", System.currentTimeMillis());
        String qrcode = bundle.getString("qrcode", URL.getShareAPkUrl());
        loadCover(bookCover);
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(bookName);
            bookAuthorView.setText(bookAuthor);
        }
        bookAuthorView.setText(bookAuthor);
        // The summary box is limited to two ellipsized lines, so a long passage is cut there while
        // the note below gets the full formatContent treatment.
        ideaSummaryView.setText(ideaOriginal);
        contentView.setText(formatContent(false, content));
        Util.setCover(avatarView, txtAuthorAvatar);
        nickView.setText(txtAuthorNick);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(shareTime)));
        qrCodeView.setImageBitmap(createQrCode(qrcode));
    }

    /**
     * Renders url as a 48dp square QR bitmap in white and the heading text color with the low
     * error-correction level. The cache path comes from the URL's hash, so equal URLs give the
     * same file name.
     */
    private Bitmap createQrCode(String url)
    {
        int sz = Util.dipToPixel2(48);
        return TokenStore.createQRCodeBitmap(
                url,
                sz, sz,
                getContext().getResources().getColor(R.color.white),
                getContext().getResources().getColor(com.vellelor.iReaderFree.R.color.item_h1_text_color),
                null,
                PATH.getCacheDir() + url.hashCode() + "_dr",
                ErrorCorrectionLevel.L
        );
    }

    /**
     * Adds the children from top to bottom: header band with cover, title and author; opening
     * quote; one optional row chosen by shareType; content; closing quote; avatar and nick for
     * comment types; date; dashed divider; then the QR code with logo, app name and description.
     * Constraints may name ids of views that are added later, because ConstraintLayout resolves
     * them at layout time.
     */
    private void initViews(Context context, String shareType)
    {
        // Every size is converted to pixels once up front; the 0.67dp value gives the hairline
        // thickness of the divider.
        int sz0_67 = Util.dipToPixel2(0.67f);
        Util.dipToPixel2(1);
        int sz2 = Util.dipToPixel2(2);
        int sz4 = Util.dipToPixel2(4);
        int sz6 = Util.dipToPixel2(6);
        int sz7 = Util.dipToPixel2(7);
        int sz8 = Util.dipToPixel2(8);
        int sz10 = Util.dipToPixel2(10);
        int sz12 = Util.dipToPixel2(12);
        int sz14 = Util.dipToPixel2(14);
        int sz16 = Util.dipToPixel2(16);
        int sz18 = Util.dipToPixel2(18);
        int sz20 = Util.dipToPixel2(20);
        int sz30 = Util.dipToPixel2(30);
        int sz48 = Util.dipToPixel2(48);
        int sz50 = Util.dipToPixel2(50);
        int sz66_67 = Util.dipToPixel2(66.67f);
        int sz98_67 = Util.dipToPixel2(98.67f);

        // 背景图
        ImageView bgImageView = new ImageView(context);
        bgImageView.setId(com.vellelor.iReaderFree.R.id.custom_bg_image);
        bgImageView.setBackgroundColor(0xFFD8D8D8);
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 0xffffffff is -1, the value of MATCH_PARENT, so the band spans the full width at a fixed
        // height of 98.67dp.
        LayoutParams bgLp = new LayoutParams(0xffffffff, sz98_67);
        bgLp.startToStart = LayoutParams.PARENT_ID;
        bgLp.topToTop = LayoutParams.PARENT_ID;
        bgLp.endToEnd = LayoutParams.PARENT_ID;
        addView(bgImageView, bgLp);
        backgroundView = bgImageView;

        // 封面
        MultiShapeView bookCover = new MultiShapeView(context);
        bookCover.setId(com.vellelor.iReaderFree.R.id.book_cover_iv);
        bookCover.setCornerRadius(sz4);
        Drawable defaultCoverDrawable = new android.graphics.drawable.BitmapDrawable(context.getResources(), VolleyLoader.getInstance().get(context, com.vellelor.iReaderFree.R.drawable.cover_default_shelf));
        bookCover.setDefaultDrawable(defaultCoverDrawable);
        // The 50 by 66.67dp cover is pinned to the band's start, top and bottom, which centres it
        // vertically inside the band.
        LayoutParams bcLp = new LayoutParams(sz50, sz66_67);
        bcLp.startToStart = com.vellelor.iReaderFree.R.id.custom_bg_image;
        bcLp.topToTop = com.vellelor.iReaderFree.R.id.custom_bg_image;
        bcLp.bottomToBottom = com.vellelor.iReaderFree.R.id.custom_bg_image;
        bcLp.leftMargin = sz16;
        addView(bookCover, bcLp);
        bookCoverView = bookCover;

        // 书名
        TextView bookName = new TextView(context);
        bookName.setId(com.vellelor.iReaderFree.R.id.book_name_tv);
        bookName.setMaxLines(1);
        bookName.setEllipsize(TextUtils.TruncateAt.END);
        bookName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bookName.setTextColor(0xFFFFFFFF);
        bookName.setIncludeFontPadding(false);
        // 加粗
        bookName.getPaint().setFakeBoldText(true);
        // Zero width with start and end constraints means match-constraint: the title fills the
        // space between the cover and the end of the band and ellipsizes when it overflows.
        LayoutParams bnLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        bnLp.startToEnd = com.vellelor.iReaderFree.R.id.book_cover_iv;
        bnLp.topToTop = com.vellelor.iReaderFree.R.id.custom_bg_image;
        bnLp.endToEnd = com.vellelor.iReaderFree.R.id.custom_bg_image;
        bnLp.bottomToTop = com.vellelor.iReaderFree.R.id.book_author_tv;
        bnLp.leftMargin = sz14;
        bnLp.rightMargin = sz20;
        // The packed chain with the author line keeps both texts together and centred in the band;
        // ConstraintLayout reads the chain style from the head view, which is this title.
        bnLp.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        addView(bookName, bnLp);
        bookNameView = bookName;

        // 作者
        TextView bookAuthor = new TextView(context);
        bookAuthor.setId(com.vellelor.iReaderFree.R.id.book_author_tv);
        bookAuthor.setMaxLines(1);
        bookAuthor.setEllipsize(TextUtils.TruncateAt.END);
        bookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bookAuthor.setTextColor(0x99FFFFFF);
        bookAuthor.setIncludeFontPadding(false);
        // 加粗
        bookAuthor.getPaint().setFakeBoldText(true);
        LayoutParams baLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        baLp.startToStart = com.vellelor.iReaderFree.R.id.book_name_tv;
        baLp.topToBottom = com.vellelor.iReaderFree.R.id.book_name_tv;
        baLp.endToEnd = com.vellelor.iReaderFree.R.id.book_name_tv;
        // Anchoring the author's bottom to the band closes the title-author chain.
        baLp.bottomToBottom = com.vellelor.iReaderFree.R.id.custom_bg_image;
        baLp.topMargin = sz7;
        addView(bookAuthor, baLp);
        bookAuthorView = bookAuthor;

        // 上引号
        ImageView idPrefix = new ImageView(context);
        idPrefix.setId(com.vellelor.iReaderFree.R.id.id_content_prefix);
        idPrefix.setImageResource(com.vellelor.iReaderFree.R.drawable.ic_content_prefix);
        idPrefix.setPadding(sz16, sz16, sz16, sz14);
        LayoutParams icpLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        icpLp.startToStart = LayoutParams.PARENT_ID;
        icpLp.topToBottom = com.vellelor.iReaderFree.R.id.custom_bg_image;
        addView(idPrefix, icpLp);

        // book_txt and comment_chapter show the chapter name between the opening quote and the
        // content; comment_chapter also gets the user block further down.
        if ("book_txt".equals(shareType) || "comment_chapter".equals(shareType)) {
            // 章节名
            TextView chapName = new TextView(context);
            chapName.setId(com.vellelor.iReaderFree.R.id.chapter_name);
            chapName.setMaxLines(1);
            chapName.setEllipsize(TextUtils.TruncateAt.END);
            chapName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            chapName.setTextColor(0xFF999999);
            chapName.setIncludeFontPadding(false);
            LayoutParams cnLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            cnLp.startToStart = LayoutParams.PARENT_ID;
            cnLp.topToBottom = com.vellelor.iReaderFree.R.id.id_content_prefix;
            cnLp.endToEnd = LayoutParams.PARENT_ID;
            cnLp.bottomToTop = com.torbedor.app.net.R.id.content_view;
            cnLp.leftMargin = sz16;
            cnLp.rightMargin = sz16;
            cnLp.bottomMargin = sz10;
            addView(chapName, cnLp);
            chapterNameView = chapName;
        }

        if ("comment_book".equals(shareType)) {
            // 评分
            RatingBar2 ratingBar = new RatingBar2(context);
            ratingBar.setId(com.vellelor.iReaderFree.R.id.id_rating);
            ratingBar.setStarSize(sz14);
            ratingBar.setStarSpacing(sz8);
            // Touch is turned off so that the stars only display the bound rating and cannot be
            // changed.
            ratingBar.setTouchEnabled(false);
            LayoutParams rbLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            rbLp.startToStart = LayoutParams.PARENT_ID;
            rbLp.topToBottom = com.vellelor.iReaderFree.R.id.id_content_prefix;
            rbLp.bottomToTop = com.torbedor.app.net.R.id.content_view;
            rbLp.leftMargin = sz16;
            rbLp.rightMargin = sz16;
            rbLp.bottomMargin = sz12;
            addView(ratingBar, rbLp);
            this.ratingBar = ratingBar;
        }

        // Only comment_idea gets the summary box; for any other type the field stays null, which
        // the content constraints below depend on.
        if ("comment_idea".equals(shareType)) {
            // 想法总结
            TextView ideaSummary = new TextView(context);
            ideaSummary.setId(com.vellelor.iReaderFree.R.id.id_idea_summary);
            ideaSummary.setMaxLines(2);
            ideaSummary.setEllipsize(TextUtils.TruncateAt.END);
            ideaSummary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            ideaSummary.setTextColor(0xFF999999);
            ideaSummary.setLineSpacing(0f, 1.2f);
            ideaSummary.setIncludeFontPadding(false);
            ideaSummary.setPadding(sz10, sz8, sz10, sz8);
            ideaSummary.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, sz4, 0xFFF8F8F8));
            LayoutParams isLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            isLp.startToStart = LayoutParams.PARENT_ID;
            isLp.topToBottom = com.vellelor.iReaderFree.R.id.id_content_prefix;
            isLp.endToEnd = LayoutParams.PARENT_ID;
            isLp.bottomToTop = com.torbedor.app.net.R.id.content_view;
            isLp.leftMargin = sz16;
            isLp.rightMargin = sz16;
            isLp.bottomMargin = sz10;
            addView(ideaSummary, isLp);
            ideaSummaryView = ideaSummary;
        }

        // 笔记内容
        TextView contentView = new TextView(context);
        contentView.setId(com.torbedor.app.net.R.id.content_view);
        // The content keeps at least three lines of height even when the text is short or empty.
        contentView.setMinLines(3);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentView.setTextColor(0xFF333333);
        contentView.setLineSpacing(0f, 1.2f);
        contentView.setIncludeFontPadding(false);
        LayoutParams cvLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        cvLp.startToStart = LayoutParams.PARENT_ID;
        // The content hangs below whichever optional row was created; the fields are still null
        // for types that created none, so an unknown type falls back to the opening quote.
        if (chapterNameView != null) {
            cvLp.topToBottom = com.vellelor.iReaderFree.R.id.chapter_name;
        } else if (ratingBar != null) {
            cvLp.topToBottom = com.vellelor.iReaderFree.R.id.id_rating;
        } else if (ideaSummaryView != null) {
            cvLp.topToBottom = com.vellelor.iReaderFree.R.id.id_idea_summary;
        } else {
            cvLp.topToBottom = com.vellelor.iReaderFree.R.id.id_content_prefix;
        }
        cvLp.endToEnd = LayoutParams.PARENT_ID;
        // The closing quote below is added later, but the id reference already links content and
        // quote into one vertical sequence.
        cvLp.bottomToTop = com.vellelor.iReaderFree.R.id.id_content_suffix;
        cvLp.leftMargin = sz16;
        cvLp.rightMargin = sz16;
        addView(contentView, cvLp);
        this.contentView = contentView;

        // 下引号
        ImageView idSuffix = new ImageView(context);
        idSuffix.setId(com.vellelor.iReaderFree.R.id.id_content_suffix);
        // The closing quote reuses the opening quote drawable, turned 180 degrees, and sits at the
        // end edge.
        idSuffix.setImageResource(com.vellelor.iReaderFree.R.drawable.ic_content_prefix);
        idSuffix.setRotation(180);
        idSuffix.setPadding(sz16, sz16, sz16, sz14);
        LayoutParams icsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        icsLp.topToBottom = com.torbedor.app.net.R.id.content_view;
        icsLp.endToEnd = LayoutParams.PARENT_ID;
        addView(idSuffix, icsLp);

        // Only the three comment types get the author block; book_txt shows just the date in that
        // area.
        if ("comment_book".equals(shareType) || "comment_chapter".equals(shareType) || "comment_idea".equals(shareType)) {
            // 评论用户头像
            MultiShapeView idAvatar = new MultiShapeView(context);
            idAvatar.setId(com.vellelor.iReaderFree.R.id.id_replenish_avatar);
            idAvatar.setCornerRadius(sz4);
            Drawable replenishCoverDrawable = new android.graphics.drawable.BitmapDrawable(context.getResources(), VolleyLoader.getInstance().get(context, com.vellelor.iReaderFree.R.drawable.icon_user_head_default));
            idAvatar.setDefaultDrawable(replenishCoverDrawable);
            // A 30dp square avatar at the end edge, placed between the closing quote and the
            // divider.
            LayoutParams raLp = new LayoutParams(sz30, sz30);
            raLp.topToBottom = com.vellelor.iReaderFree.R.id.id_content_suffix;
            raLp.endToEnd = LayoutParams.PARENT_ID;
            raLp.bottomToTop = com.vellelor.iReaderFree.R.id.divider;
            raLp.rightMargin = sz16;
            addView(idAvatar, raLp);
            avatarView = idAvatar;

            // 评论用户昵称
            TextView idNick = new TextView(context);
            idNick.setId(com.vellelor.iReaderFree.R.id.id_replenish_nick);
            idNick.setMaxLines(1);
            idNick.setEllipsize(TextUtils.TruncateAt.END);
            idNick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            idNick.setTextColor(0xFF333333);
            idNick.setIncludeFontPadding(false);
            idNick.setGravity(Gravity.END);
            LayoutParams rnLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            rnLp.startToStart = LayoutParams.PARENT_ID;
            rnLp.topToTop = com.vellelor.iReaderFree.R.id.id_replenish_avatar;
            rnLp.endToStart = com.vellelor.iReaderFree.R.id.id_replenish_avatar;
            rnLp.bottomToTop = com.vellelor.iReaderFree.R.id.id_replenish_date;
            rnLp.leftMargin = sz16;
            rnLp.rightMargin = sz8;
            // Nick and date form a packed vertical chain beside the avatar, with the nick as the
            // chain head.
            rnLp.verticalChainStyle = LayoutParams.CHAIN_PACKED;
            addView(idNick, rnLp);
            nickView = idNick;
        }

        // 笔记时间
        TextView idDate = new TextView(context);
        idDate.setId(com.vellelor.iReaderFree.R.id.id_replenish_date);
        idDate.setEllipsize(TextUtils.TruncateAt.END);
        idDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        idDate.setTextColor(0xFF999999);
        idDate.setIncludeFontPadding(false);
        idDate.setGravity(Gravity.END);
        LayoutParams rdLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        rdLp.startToStart = LayoutParams.PARENT_ID;
        // Without an avatar (book_txt or an unknown type) the date spans the width under the
        // closing quote and aligns to the end; otherwise it sits 2dp under the nick and is
        // bottom-aligned with the avatar.
        if (avatarView == null) {
            rdLp.topToBottom = com.vellelor.iReaderFree.R.id.id_content_suffix;
            rdLp.endToEnd = LayoutParams.PARENT_ID;
            rdLp.bottomToTop = com.vellelor.iReaderFree.R.id.divider;
            rdLp.leftMargin = sz16;
            rdLp.rightMargin = sz16;
        } else {
            rdLp.startToEnd = com.vellelor.iReaderFree.R.id.id_replenish_nick;
            rdLp.topToBottom = com.vellelor.iReaderFree.R.id.id_replenish_nick;
            rdLp.endToEnd = com.vellelor.iReaderFree.R.id.id_replenish_nick;
            rdLp.bottomToBottom = com.vellelor.iReaderFree.R.id.id_replenish_avatar;
            rdLp.topMargin = sz2;
        }
        addView(idDate, rdLp);
        dateView = idDate;

        // 分割线
        DividerView divideLine = new DividerView(context);
        // Configured with the 0.67dp thickness and the 2dp dash values; its view height matches
        // the thickness.
        divideLine.setId(com.vellelor.iReaderFree.R.id.divider);
        divideLine.setLineColor(0xFF999999);
        divideLine.setLineHeight(sz0_67);
        divideLine.setDashWidth(sz2);
        divideLine.setDashGap(sz2);
        LayoutParams dlLp = new LayoutParams(0, sz0_67);
        dlLp.startToStart = LayoutParams.PARENT_ID;
        // The divider follows the lowest element of the block above it: the avatar when one
        // exists, otherwise the date.
        dlLp.topToBottom = avatarView != null ? com.vellelor.iReaderFree.R.id.id_replenish_avatar : com.vellelor.iReaderFree.R.id.id_replenish_date;
        dlLp.endToEnd = LayoutParams.PARENT_ID;
        dlLp.bottomToTop = com.vellelor.iReaderFree.R.id.id_iv_qr_code;
        dlLp.leftMargin = sz16;
        dlLp.topMargin = sz16;
        dlLp.rightMargin = sz16;
        addView(divideLine, dlLp);

        // 二维码
        ImageView QRCode = new ImageView(context);
        QRCode.setId(com.vellelor.iReaderFree.R.id.id_iv_qr_code);
        // The QR view is the same 48dp as the bitmap from createQrCode and has 16dp on top, end
        // and bottom; its bottom constraint makes it the card's bottom edge.
        LayoutParams icqLp = new LayoutParams(sz48, sz48);
        icqLp.topToBottom = com.vellelor.iReaderFree.R.id.divider;
        icqLp.endToEnd = LayoutParams.PARENT_ID;
        icqLp.bottomToBottom = LayoutParams.PARENT_ID;
        icqLp.setMargins(0, sz16, sz16, sz16);
        addView(QRCode, icqLp);
        qrCodeView = QRCode;

        // LOGO
        ImageView logo = new ImageView(context);
        logo.setId(com.vellelor.iReaderFree.R.id.id_share_logo);
        logo.setImageResource(com.vellelor.iReaderFree.R.mipmap.icon);
        LayoutParams logoLp = new LayoutParams(sz18, sz18);
        logoLp.startToStart = LayoutParams.PARENT_ID;
        // Logo and description form a packed chain whose top aligns with the QR code and whose
        // bottom meets the QR code's bottom.
        logoLp.topToTop = com.vellelor.iReaderFree.R.id.id_iv_qr_code;
        logoLp.bottomToTop = com.vellelor.iReaderFree.R.id.id_share_desc;
        logoLp.leftMargin = sz16;
        logoLp.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        addView(logo, logoLp);

        // 应用名称
        TextView appName = new TextView(context);
        appName.setEllipsize(TextUtils.TruncateAt.END);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        appName.setTextColor(0xFF333333);
        appName.setIncludeFontPadding(false);
        // 加粗
        appName.getPaint().setFakeBoldText(true);
        LayoutParams pnLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The app name has no id and no chain role; it is centred on the logo and placed 6dp after
        // it.
        pnLp.startToEnd = com.vellelor.iReaderFree.R.id.id_share_logo;
        pnLp.topToTop = com.vellelor.iReaderFree.R.id.id_share_logo;
        pnLp.bottomToBottom = com.vellelor.iReaderFree.R.id.id_share_logo;
        pnLp.leftMargin = sz6;
        addView(appName, pnLp);
        appName.setText(com.qq.e.R.string.app_name);

        // 描述文字
        TextView shareDesc = new TextView(context);
        shareDesc.setId(com.vellelor.iReaderFree.R.id.id_share_desc);
        shareDesc.setEllipsize(TextUtils.TruncateAt.END);
        shareDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        shareDesc.setTextColor(0xFF333333);
        shareDesc.setIncludeFontPadding(false);
        // 加粗
        shareDesc.getPaint().setFakeBoldText(true);
        LayoutParams sdLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        sdLp.startToStart = com.vellelor.iReaderFree.R.id.id_share_logo;
        sdLp.topToBottom = com.vellelor.iReaderFree.R.id.id_share_logo;
        // The description ends 16dp before the QR code and ellipsizes at that edge.
        sdLp.endToStart = com.vellelor.iReaderFree.R.id.id_iv_qr_code;
        sdLp.bottomToBottom = com.vellelor.iReaderFree.R.id.id_iv_qr_code;
        sdLp.rightMargin = sz16;
        sdLp.topMargin = sz4;
        addView(shareDesc, sdLp);
        shareDesc.setText(getResources().getString(com.vellelor.iReaderFree.R.string.share_summary));

    }

    /**
     * Loads the cover asynchronously through PluginRely. On success it shows the bitmap and starts
     * the blur for the header; on error it only logs in debug builds and leaves the default cover.
     */
    private void loadCover(String cover)
    {
        PluginRely.loadImage(cover, new ZyImageLoaderListener()
        {
            @Override
            public void onError(Exception exception, String url, Drawable errorDrawable)
            {
                if (PluginRely.isDebuggable()) {
                    LOG.I(logTag, "截图分享加载图片失败:" + url + ",exception: " + ((exception != null) ? exception.getMessage() : ""));
                }
            }

            @Override
            public void onResponse(Bitmap bitmap, String url, boolean firstLoad)
            {
                // A recycled bitmap cannot be drawn, so in that case the load is only logged and
                // both the cover and the background stay as they were.
                if (!BitmapUtil.isRecycled(bitmap)) {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(logTag, "截图分享加载图片成功，显示到控件上");
                    }
                    bookCoverView.setImageBitmap(bitmap);
                    // The blur starts only after the cover is set, so the header background is
                    // always derived from the bitmap that is on screen.
                    applyBlurredBackground(bitmap);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(logTag, "截图分享加载图片成功，但是已经被回收");
                    }
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565);
    }

    /**
     * Runs the blur on a TaskDispatcher thread so it never blocks the UI thread, then posts the
     * result back to set it on backgroundView.
     */
    private void applyBlurredBackground(final Bitmap source)
    {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap scale = PlayerCallback.blur(source, 30, 40, 5);
                // Views may only be changed on the UI thread, so the blurred bitmap is handed back
                // through runOnUiThread.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundView.setImageBitmap(scale);
                    }
                });
            }
        });
    }

    /**
     * Indents paragraphs, caps the length and parses the result as HTML; null content yields an
     * empty string. Each run of line breaks becomes one break followed by four tabs. Example with
     * noEnter true: "ab\n\ncd" becomes "\nab\n\ncd", then "\n\t\t\t\tab\n\t\t\t\tcd", and dropping
     * the first character leaves "\t\t\t\tab\n\t\t\t\tcd". With noEnter false the same input gives
     * "ab\n\t\t\t\tcd".
     */
    public static Spanned formatContent(boolean noEnter, String content)
    {
        String txt = "";
        if (content != null) {
            // The pattern matches one or more consecutive newlines, so blank lines between
            // paragraphs collapse into a single break.
            Pattern p = Pattern.compile("((\n)+)");
            // With noEnter the added leading newline turns the start of the text into a match too,
            // which is what indents the first paragraph.
            txt = (noEnter ? "\n" : "") + content;
            Matcher m = p.matcher(txt);
            txt = m.replaceAll("\n\t\t\t\t");
            // Removes exactly the one character that was prepended; for noEnter false the offset
            // is 0 and nothing is cut.
            txt = txt.substring(noEnter?1:0);
        }
        // The 1000-character cap counts the inserted tabs as well, and the ellipsis is appended
        // only when text was cut.
        if (txt.length() > 1000) {
            txt = txt.substring(0, 1000) + "…";
        }
        return ZyEditorHelper.fromHtml(txt);
    }

    /**
     * Clears the canvas to transparent, clips to the rounded rectangle from onMeasure, fills it
     * white and only then draws the children, so the corners stay transparent and no child can
     * paint outside them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The clip must precede the white fill and super.dispatchDraw; until the first measure the
        // path is empty and nothing is drawn.
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.WHITE);
        super.dispatchDraw(canvas);
    }


    /**
     * Maps the type string to a small code and calls the matching binder. The type must match the
     * one given to the constructor, since each binder writes to views built only for its type; for
     * example, bindBookComment calls ratingBar.setRating, and ratingBar exists only for
     * comment_book.
     */
    public void bindShareData(@NonNull String shareType, Bundle bundle)
    {
        // -1 marks an unknown type; the second switch has no case for it, so such a call binds
        // nothing.
        int shareKind = -1;
        switch (shareType) {
            case "book_txt": {
                shareKind = 0;
                break;
            }
            case "comment_book": {
                shareKind = 1;
                break;
            }
            case "comment_chapter": {
                shareKind = 2;
                break;
            }
            case "comment_idea": {
                shareKind = 3;
                break;
            }
        }

        switch (shareKind) {
            case 0: {
                bindBookTxt(bundle);
                break;
            }
            case 1: {
                bindBookComment(bundle);
                break;
            }
            case 2: {
                bindChapterComment(bundle);
                break;
            }
            case 3: {
                bindIdeaComment(bundle);
                break;
            }
        }

    }

    /**
     * Rebuilds the clip path to the measured size after every measure, with 12dp corner radii.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The reset is needed because addRoundRect appends to the path; without it each measure
        // would add another rectangle.
        clipPath.reset();
        clipPath.addRoundRect(clipRect, Util.dipToPixel2(12), Util.dipToPixel2(12), Path.Direction.CW);

    }
}
