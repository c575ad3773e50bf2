/*
 * Draws a bookshelf folder tile. The bounds are filled with the theme's folder color, then the
 * label, cut to the characters that fit, is centered in small light text. Paints are built only in
 * initPaints, so a theme change needs initPaints to run again for the new fill color.
 */
package app.shelf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class FolderDrawable extends BitmapDrawable {

    /**
     * Both margins are converted from dp to pixels once, when the class loads.
     */
    public static final int FOLDER_PADDING = Util.dipToPixel2(APP.getAppContext(), 20);

    public static final int TEXT_RIGHT_MARGIN = Util.dipToPixel2(APP.getAppContext(), 6);
    public String label;
    public int textX;
    public int textY;
    public TextPaint textPaint;
    public Paint fillPaint;

    public FolderDrawable() {
        initPaints();
    }

    public void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_bookshelf_floder_color));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources()
                .getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 12));
    }

    public void setLabel(String label) {
        this.label = label;
    }
    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), fillPaint);
        if (!TextUtils.isEmpty(label)) {
            // Characters are counted until their summed widths pass the bounds width minus the
            // right margin: with 94 px available and 12 px per character, 7 characters are drawn.
            float maxWidth = getBounds().width()
                    - TEXT_RIGHT_MARGIN;
            float width = 0;

            int l = label.length();
            float[] widths = new float[l];
            textPaint.getTextWidths(label, widths);
            int pos = 0;
            while (pos < l) {
                width += widths[pos];
                if(width > maxWidth) {
                    break;
                }
                ++pos;
            }
            String text = label.substring(0, pos);
            Rect textBox = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBox);
            int textWidth = textBox.right - textBox.left;
            // Width centering uses the tight glyph bounds, height centering the font's
            // ascent-to-descent span; subtracting the negative ascent turns that box's top into
            // the baseline.
            textX = (getBounds().width()-textWidth)/2;
            textY = (getBounds().height()
                    - (int)(textPaint.descent() - textPaint.ascent())) / 2;
            canvas.drawText(text, textX, textY - textPaint.ascent(), textPaint);
        }
    }

}
