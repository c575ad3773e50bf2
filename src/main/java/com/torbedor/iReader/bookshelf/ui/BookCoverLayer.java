/*
 * Draws one cover as a Drawable into whatever bounds it is given, so the same object can serve as
 * a book's main cover, a folder's small cover or a list row's cover. draw builds a bitmap shader
 * scaled to the bounds and reuses it until the bounds or the bitmap change. Without a usable
 * bitmap it paints a card with the title instead. The import dimming, the reading hint and the
 * blinking highlight are then drawn on top, in that order. Changes that must show at once call
 * back into the bound BookImageView to redraw.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.BookSource;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

/**
 * One cover drawn by a BookImageView: the main cover of a book, or one of the four small covers
 * of a folder. Until its bitmap arrives it shows a placeholder with the book's title. It fades in
 * with showProgress (0 to 1), can carry a "continue reading" hint, and blinks while highlighted.
 */
public class BookCoverLayer extends Drawable implements BookCover {

    /**
     * One blink step lasts 400 ms, and a blink is one lit step plus one dark step, so three blinks
     * take 2400 ms.
     */
    private static final long BLINK_MS = 400;
    private static final int BLINK_TIMES = 3;

    /** Fade-in progress, 0 (invisible) to 1. */
    public float showProgress = 1.0f;
    /** Size in dp of a small cover, used until the view is measured. */
    public int defaultWidth;
    public int defaultHeight;
    /** "Continue reading" hint drawn on the main cover, or null. */
    public String readHint;

    private final String title;
    private final String readStatus;
    private final BookSource bookSource;
    private final int bookType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by the placeholder card, the import dimming and the blink flash; each overlay changes
     * its color and then sets it back to the card color.
     */
    private final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final TextLabel titleLabel = new TextLabel();
    private final TextLabel hintLabel = new TextLabel();
    private Bitmap cover;
    private BookImageView host;
    private BookImageView.ImageStatus imageStatus = BookImageView.ImageStatus.Normal;
    private boolean smallCover;
    private boolean shop;
    private boolean cuPayUser;
    private boolean file;
    private boolean readMarkExist;
    private boolean limitFlag;
    private boolean importTask;
    private boolean fromSD;
    private boolean pressed;
    private boolean highlighted;
    private boolean running = true;
    /**
     * Uptime in ms when the highlight started or resumed; the blink phase is counted from this
     * value.
     */
    private long highlightStart;

    public BookCoverLayer(Context context, String title, String readStatus, Bitmap bitmap, BookSource bookSource,
            boolean hasTxtFormatCloud, boolean hasTxtFormatUltraCloud, byte bookFrom, int bookType, int cartoonType,
            int epubType, String bookDesc, boolean isQr) {
        this.title = title;
        this.readStatus = readStatus;
        this.bookSource = bookSource;
        this.bookType = bookType;
        this.cover = bitmap;
        placeholderPaint.setColor(0xFFE8E4DC);
        titleLabel.setTextColor(0xFF555555);
        titleLabel.setText(title);
        hintLabel.setTextColor(Color.WHITE);
        hintLabel.setTextSize(10);
    }

    /** Shown by this view: the layer redraws it when its state changes. */
    public void bind(boolean fromSD, BookImageView host) {
        this.fromSD = fromSD;
        this.host = host;
    }

    public void setCoverBounds(int left, int top, int right, int bottom) {
        // A width of zero or less means the view is not measured yet, so the default dp size is
        // laid out from left/top; for example, defaultWidth 40 gives a right edge of left plus 40
        // dp in pixels. With no default width the bounds stay empty and draw paints nothing.
        if (right <= left && defaultWidth > 0) {
            right = left + Util.dipToPixel2(defaultWidth);
            bottom = top + Util.dipToPixel2(defaultHeight);
        }
        setBounds(left, top, right, bottom);
    }

    public void setCoverBitmap(Bitmap bitmap) {
        cover = bitmap;
        paint.setShader(null);
        invalidateHost();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The cached shader's matrix maps the bitmap onto the old bounds, so it is dropped here
        // and rebuilt on the next draw.
        paint.setShader(null);
    }

    public void setImageStatus(BookImageView.ImageStatus status) {
        imageStatus = status;
    }

    public void setReadHint(String hint) {
        readHint = hint;
        hintLabel.setText(hint);
    }

    public void setSmallCover(boolean small) {
        smallCover = small;
        titleLabel.setTextSize(small ? 8 : 12);
    }

    public void setShop(boolean shop) {
        this.shop = shop;
    }

    public void setCuPayUser(boolean cuPayUser) {
        this.cuPayUser = cuPayUser;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setReadMarkExist(boolean readMarkExist) {
        this.readMarkExist = readMarkExist;
    }

    public void setLimitFlag(boolean limitFlag) {
        this.limitFlag = limitFlag;
    }

    public void setImportTask(boolean importTask) {
        this.importTask = importTask;
    }

    public void setPressedState(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        highlightStart = SystemClock.uptimeMillis();
        invalidateHost();
    }

    /** A recycled view is about to show another book: stop blinking. */
    public void pause() {
        running = false;
        // Clearing the highlighted flag keeps a blink from carrying over to the next book; resume
        // alone does not restart it.
        highlighted = false;
    }

    /** The view is hidden: stop blinking until it shows again. */
    public void stop() {
        running = false;
    }

    public void resume() {
        if (!running) {
            running = true;
            // The blink starts over after a resume, so time spent hidden does not count toward its
            // end.
            highlightStart = SystemClock.uptimeMillis();
            invalidateHost();
        }
    }

    public float getCoverX() {
        return getBounds().left;
    }

    public float getCoverY() {
        return getBounds().top;
    }

    public float getCoverWidth() {
        return getBounds().width();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        // showProgress is clamped before it is scaled: 0.5 gives alpha 127, and 1.3 gives 255.
        int alpha = (int) (255 * Math.max(0f, Math.min(1f, showProgress)));
        rect.set(b);
        float radius = smallCover ? BookImageView.cornerRadius / 2f : BookImageView.cornerRadius;
        if (!BitmapUtil.isInvalid(cover)) {
            // The shader is built once for each bitmap and bounds. FILL scales a 300 x 400 bitmap
            // into a 150 x 200 rect by one half each way, and stretches it when the aspect ratios
            // differ.
            if (paint.getShader() == null) {
                BitmapShader shader = new BitmapShader(cover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, cover.getWidth(), cover.getHeight()), rect, Matrix.ScaleToFit.FILL);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
            }
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            // placeholder: plain card with the title
            placeholderPaint.setAlpha(alpha);
            placeholderPaint.setColorFilter(paint.getColorFilter());
            canvas.drawRoundRect(rect, radius, radius, placeholderPaint);
            int pad = Util.dipToPixel2(smallCover ? 3 : 8);
            titleLabel.setBounds(b.left + pad, b.top + pad, b.right - pad, b.bottom - pad);
            titleLabel.draw(canvas);
        }
        // The import dimming covers either the bitmap or the placeholder, using the shared paint,
        // whose color is restored right afterwards.
        if (importTask) {
            // still being imported: dimmed
            placeholderPaint.setColor(0x66000000);
            canvas.drawRoundRect(rect, radius, radius, placeholderPaint);
            placeholderPaint.setColor(0xFFE8E4DC);
        }
        // The reading hint appears only on a main cover in the Normal image status, as an 18 dp
        // strip along the bottom edge, inset 4 dp from the left.
        if (!smallCover && !TextUtils.isEmpty(readHint) && imageStatus == BookImageView.ImageStatus.Normal) {
            int h = Util.dipToPixel2(18);
            hintLabel.setBounds(b.left + Util.dipToPixel2(4), b.bottom - h, b.right, b.bottom);
            hintLabel.draw(canvas);
        }
        drawHighlight(canvas, radius);
    }

    private void drawHighlight(Canvas canvas, float radius) {
        if (!highlighted || !running) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - highlightStart;
        // With 400 ms steps and three blinks, the highlight ends after 2400 ms. The flag is
        // cleared so that later draws stop requesting frames.
        if (elapsed > BLINK_MS * 2 * BLINK_TIMES) {
            highlighted = false;
            return;
        }
        // Even steps are lit: elapsed times of 0-399 ms and 800-1199 ms draw the white flash, and
        // odd steps draw nothing.
        if ((elapsed / BLINK_MS) % 2 == 0) {
            placeholderPaint.setColor(0x55FFFFFF);
            canvas.drawRoundRect(rect, radius, radius, placeholderPaint);
            placeholderPaint.setColor(0xFFE8E4DC);
        }
        invalidateHost();
    }

    private void invalidateHost() {
        if (host != null) {
            host.postInvalidateView();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Drawable alpha maps onto the fade, so 255 gives 1 and 0 gives 0; draw clamps the value
        // and converts it back.
        showProgress = alpha / 255f;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter also reaches the placeholder, because draw copies it onto that paint on every
        // draw.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
