/*
 * Draws the circles first and then lets the ImageView draw its image on top. The constructor takes
 * the colour and ring width from XML, falling back to black and 4dp, and setColor gives that
 * colour to both paints. Each press change triggers a redraw, so the ring follows the touch state.
 */
package com.zennolix.app.lock.bolo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zennolix.app.lock.bolo.R;

/**
 * Round button: its image is drawn on a filled circle of the button's colour, and a ring of that
 * colour shows around the circle while it is pressed.
 */
public class CircleButton extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pressedRingWidth;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        int color = Color.BLACK;
        // 4dp is converted to pixels here, for example 8 px at a density of 2; cb_pressedRingWidth
        // in XML replaces it.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, color);
            pressedRingWidth = a.getDimensionPixelSize(R.styleable.CircleButton_cb_pressedRingWidth, pressedRingWidth);
            a.recycle();
        }
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(pressedRingWidth);
        setColor(color);
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        ringPaint.setColor(color);
        // The alpha has to be set after setColor, because setColor also sets the alpha; this makes
        // the ring translucent (75 of 255).
        ringPaint.setAlpha(75);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The filled circle always stops inside the ring's width, so the button keeps its size
        // when pressed. For example, a 100x80 view with an 8 px ring has radius 40, the ring is
        // stroked at 36 and the fill reaches 32.
        float radius = Math.min(cx, cy);
        if (isPressed())
            canvas.drawCircle(cx, cy, radius - pressedRingWidth / 2f, ringPaint);
        canvas.drawCircle(cx, cy, radius - pressedRingWidth, circlePaint);
        super.onDraw(canvas);
    }
}
