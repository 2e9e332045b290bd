package com.zennolix.app.lock.bolo.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawer toggle icon: three bars (parameter 0, drawer closed) that turn into an arrow (parameter 1,
 * drawer open) while the whole icon spins half a turn. Once flipped it spins on the same way back,
 * so opening and closing together make one full turn.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final float barWidth;
    private final float barGap;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources, boolean rounded) {
        float density = resources.getDisplayMetrics().density;
        size = (int) (24 * density);
        barWidth = 18 * density;
        barGap = 5 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(Color.WHITE);
    }

    /** 0 is the three bars, 1 the arrow. */
    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    private static float lerp(float from, float to, float p) {
        return from + (to - from) * p;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float p = parameter;
        float half = barWidth / 2;
        // The arrow is drawn pointing right and ends up pointing left after the half turn.
        float head = barWidth * 0.4f;
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        canvas.rotate(flip ? 360 - 180 * p : 180 * p);
        // Top bar becomes the upper side of the head, the bottom bar the lower side.
        canvas.drawLine(lerp(-half, half - head, p), lerp(-barGap, -head, p), half, lerp(-barGap, 0, p), paint);
        canvas.drawLine(-half, 0, lerp(half, half - paint.getStrokeWidth() / 2, p), 0, paint);
        canvas.drawLine(lerp(-half, half - head, p), lerp(barGap, head, p), half, lerp(barGap, 0, p), paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
