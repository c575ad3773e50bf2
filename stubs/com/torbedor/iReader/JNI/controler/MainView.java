package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.List;

/**
 * Stand-in for the native reading engine's main view, which is not rebuilt here: it paints the
 * lines of the layout core's current page, one text cell (LayoutCore.CELL_SIZE) per character,
 * below the band the reader keeps at the top for its info bar; a patch page has no lines of its own.
 */
public class MainView extends View {
    private final LayoutCore core;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MainView(Context context, LayoutCore core) {
        super(context);
        this.core = core;
        paint.setColor(Color.BLACK);
        paint.setTextSize(LayoutCore.CELL_SIZE * 0.85f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        core.onSurfaceChange(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (core.isPatchPageCur()) {
            return; // a patch page shows only the views the reader draws for its items
        }
        List<String> lines = core.getPageLines();
        float y = core.getTopInfoBarHeight() + LayoutCore.CELL_SIZE;
        for (String line : lines) {
            canvas.drawText(line, 0, y, paint);
            y += LayoutCore.CELL_SIZE;
        }
    }
}
