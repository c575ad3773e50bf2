/*
 * Draws text wrapped inside the drawable's bounds. setBounds and setMargins must come before
 * setText, which fixes textWidth, and lineHeight stays 0 until setTextSize. drawWrappedText breaks
 * lines after the last space, or per character for characters above 0xFF. When the next line would
 * pass the bottom, the text ends with two dots.
 */
package app.shelf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import reader.ReadDimens;

public class WrappedTextDrawable extends BitmapDrawable {

    public int left;
    public int top;
    public int right;
    public int bottom;
    public TextPaint textPaint;
    public String text = "";
    public int lineHeight;
    public int textWidth;
    public int lineSpacing;
    public Paint bgPaint;

    public WrappedTextDrawable() {
        initPaints();
    }

    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_text));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 13));

        bgPaint = new Paint();
        bgPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_E8544D));

        // Screens with density below 3 get no extra spacing between lines.
        if (Util.getDensity() < 3) {
            lineSpacing = 0;
        } else {
            lineSpacing = ReadDimens.lineSpacing;
        }
    }

    public void setBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
    }

    @Override
    public void draw(Canvas canvas) {
        drawWrappedText(canvas);
    }

    // bottom is not used for drawing
    public void setMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setTypeface(Typeface tf) {
        textPaint.setTypeface(tf);
    }

    public void setText(String text) {
        this.text = text;
        updateTextWidth();
    }

    public void setTextColor(int color) {
        textPaint.setColor(APP.getAppContext().getResources().getColor(color));
    }

    /**
     * Takes the size as dp, unlike the sp size in initPaints. lineHeight is descent minus the
     * negative ascent, e.g. 4 - (-15) = 19 px.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(Util.dipToPixel2(size));
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        lineHeight = fm.descent - fm.ascent;
    }

    /**
     * Uses the bounds at call time, so setBounds and setMargins must precede setText.
     */
    private void updateTextWidth() {
        textWidth = getBounds().width() - left - right;
    }

    private void drawWrappedText(Canvas canvas) {
        int y;
        int x;
        int pos;
        int startIndex;
        int glyphWidth;
        int breakIndex;
        float nextCharWidth;
        char currentChar;
        float width;

        if (TextUtils.isEmpty(text)) {
            return;
        }

        // A copy, so the truncation step can overwrite characters without touching text.
        StringBuilder content = new StringBuilder(text);

        int l = content.length();
        float[] widths = new float[l];
        textPaint.getTextWidths(text, widths);

        x = left;
        // Baseline of the first line: one line height below the top margin inside the bounds.
        y = top + getBounds().top + lineHeight;
        int canvasBottom = getBounds().bottom;
        width = 0;
        breakIndex = -1;
        startIndex = 0;
        pos = 0;
        while (pos < l && y < canvasBottom) {
            currentChar = content.charAt(pos);
            nextCharWidth = widths[pos];
            width += nextCharWidth;

            // Check if adding the next character would run us out of space
            if (width > textWidth) {
                // we can't fit on another line of text
                if (y + lineHeight > canvasBottom) {
                    if (l < pos - 2) {
                        // paint truncated text and get out of here
                        content.append("..");
                    } else if (pos >= 1) {
                        // paint truncated text and get out of here
                        // insert an ellipsis character
                        int lastIndex = pos - 1;
                        content.setCharAt(pos, '.');
                        content.setCharAt(lastIndex, '.');
                        pos = lastIndex + 3 - 1;
                    }
                    glyphWidth = pos;

                    canvas.drawText(content, startIndex, glyphWidth, x, y, textPaint);
                    startIndex = glyphWidth;
                } else {
                    // need to move down. Find a place to break the line
                    if (currentChar == ' ' || breakIndex < 0) {
                        // hyphenation or character wrap
                        canvas.drawText(content, startIndex, pos, x, y, textPaint);

                        // Character wrap: the line stops before the overflowing character, which
                        // begins the next line.
                        startIndex = pos;
                    } else {
                        // word move
                        if (breakIndex > startIndex) {
                            // Word wrap after the last space: at 10 px per character and 100 px
                            // wide, "hello world again" overflows at index 10, so "hello " is
                            // drawn and the next line restarts at index 6.
                            canvas.drawText(content, startIndex, breakIndex, x, y, textPaint);
                            startIndex = breakIndex;
                        } else {
                            // Can't back up, we are break a big char
                            currentChar = content.charAt(startIndex);
                        }
                    }//end hyphenation
                }
                y += lineHeight + lineSpacing;
                breakIndex = -1;
                width = 0;
                // After pos++ below, scanning resumes at the first character of the new line,
                // re-measured from width 0.
                pos = startIndex - 1; // restart from the word break
            }
            // A space records a break just after itself; a character above 0xFF clears it, so such
            // text wraps per character.
            if (currentChar == ' ') {
                breakIndex = pos + 1; // record position AFTER the char
            } else if (currentChar > 0xFF) {
                breakIndex = -1;
            }

            pos++;
        } // end while

        // Draws what remains once the text runs out, unless the last line step already passed the
        // bottom.
        if (startIndex < pos && y < canvasBottom) {
            canvas.drawText(content, startIndex, pos, x, y, textPaint);

        }
    }
}
