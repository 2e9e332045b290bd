/*
 * Paints a circle filling the shorter side of its bounds and a two-segment tick over it, both
 * worked out from the bounds on each draw. Alpha and colour filter go to both paints, so the two
 * parts change together.
 */
package com.zennolix.app.lock.bolo.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle with a tick across it, sized to the view it is set on.
 */
public class TickDrawable extends Drawable {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();

    public TickDrawable(int strokeWidth, int color, int tickColor) {
        circlePaint.setColor(color);
        tickPaint.setColor(tickColor);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Radius from the shorter side; the tick points are fractions of it, so the mark scales
        // with the circle.
        float r = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(cx, cy, r, circlePaint);
        // The path field is reused, so it is cleared before the new tick is added.
        tick.reset();
        tick.moveTo(cx - r * 0.45f, cy + r * 0.05f);
        tick.lineTo(cx - r * 0.12f, cy + r * 0.35f);
        tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
        canvas.drawPath(tick, tickPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        tickPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        tickPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Outside the circle the bounds stay unpainted, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
