/*
 * Each setter stores one side's size and colour and calls invalidateSelf so the host redraws. draw
 * sets the background to the inner rectangle on every pass, then paints the strips left, top,
 * right, bottom. Where strips meet at a corner, the one painted later covers the earlier.
 */
package com.zentavo.zentavo.helper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a background drawable inset by the four border sizes, and each border as a solid strip
 * of its own colour.
 */
public class BorderDrawable extends Drawable {

    /**
     * Sizes are pixel offsets from the bounds. A side left at zero draws no strip.
     */
    private int leftSize, topSize, rightSize, bottomSize;
    private int leftColor, topColor, rightColor, bottomColor;
    private Drawable background;
    private Paint paint = new Paint();

    public void setLeftBorder(int size, int color) {
        leftSize = size;
        leftColor = color;
        invalidateSelf();
    }

    public void setTopBorder(int size, int color) {
        topSize = size;
        topColor = color;
        invalidateSelf();
    }

    public void setRightBorder(int size, int color) {
        rightSize = size;
        rightColor = color;
        invalidateSelf();
    }

    public void setBottomBorder(int size, int color) {
        bottomSize = size;
        bottomColor = color;
        invalidateSelf();
    }

    /**
     * The drawable itself is refused, as drawing it inside itself would never end.
     */
    public void setBackground(Drawable d) {
        if (d == this)
            return;
        background = d;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (background != null) {
            // The background's bounds are reset on each draw, so any bounds set on it elsewhere do
            // not last.
            background.setBounds(b.left + leftSize, b.top + topSize, b.right - rightSize, b.bottom - bottomSize);
            background.draw(canvas);
        }
        strip(canvas, b.left, b.top, b.left + leftSize, b.bottom, leftColor);
        strip(canvas, b.left, b.top, b.right, b.top + topSize, topColor);
        strip(canvas, b.right - rightSize, b.top, b.right, b.bottom, rightColor);
        strip(canvas, b.left, b.bottom - bottomSize, b.right, b.bottom, bottomColor);
    }

    private void strip(Canvas canvas, int l, int t, int r, int bt, int color) {
        // An empty or inverted rectangle, such as a side of size zero, is skipped.
        if (l >= r || t >= bt)
            return;
        paint.setColor(color);
        canvas.drawRect(l, t, r, bt, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter go to the shared strip paint only. The background drawable is
        // never given them.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT is reported whatever the colours, so the host does not treat this drawable
        // as covering what lies beneath it.
        return PixelFormat.TRANSLUCENT;
    }
}
