/*
 * Takes max, progress, colours, stroke width and text from code defaults, then from XML attributes
 * if given, into four paints set up once. setProgress and setText store the value and repaint.
 * onDraw works out the circle from the current view size on every frame, so a resize needs no
 * extra call.
 */
package com.zennolix.app.lock.bolo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zennolix.app.lock.bolo.R;

/**
 * Round progress view: a pie slice from the top, clockwise, grows with the progress (out of max,
 * 100 unless set), with a ring around it and a text in the middle.
 */
public class ProgressPieView extends View {

    private int max = 100;
    private int progress;
    private String text;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int backgroundColor = context.getResources().getColor(R.color.default_background_color);
        int progressColor = context.getResources().getColor(R.color.default_progress_color);
        int strokeColor = context.getResources().getColor(R.color.default_stroke_color);
        int textColor = context.getResources().getColor(R.color.default_text_color);
        // 3 dp and 14 sp in pixels; attribute values read below replace them.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressPieView);
            max = a.getInt(R.styleable.ProgressPieView_ppvMax, max);
            progress = a.getInt(R.styleable.ProgressPieView_ppvProgress, progress);
            backgroundColor = a.getColor(R.styleable.ProgressPieView_ppvBackgroundColor, backgroundColor);
            progressColor = a.getColor(R.styleable.ProgressPieView_ppvProgressColor, progressColor);
            strokeColor = a.getColor(R.styleable.ProgressPieView_ppvStrokeColor, strokeColor);
            strokeWidth = a.getDimension(R.styleable.ProgressPieView_ppvStrokeWidth, strokeWidth);
            textColor = a.getColor(R.styleable.ProgressPieView_android_textColor, textColor);
            textSize = a.getDimension(R.styleable.ProgressPieView_android_textSize, textSize);
            // Null when the attribute is absent, and then no text is drawn.
            text = a.getString(R.styleable.ProgressPieView_android_text);
            a.recycle();
        }
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Stored as given; onDraw reads it against max.
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle uses the shorter side and is centred along the longer one: a 200x120 view
        // gets a 120 px circle with its left edge at 40.
        float size = Math.min(getWidth(), getHeight());
        // Inset by half the stroke so the ring, centred on the oval's edge, stays inside the view.
        float inset = strokePaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        rect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(rect, backgroundPaint);
        // Starts at -90 degrees, the top, and useCenter closes the arc to the centre as a slice.
        // 360f makes the sweep a float: 25 of 100 gives 90 degrees, ending at the right.
        canvas.drawArc(rect, -90, 360f * progress / max, true, progressPaint);
        // The ring is drawn last so it covers the slice's edge.
        canvas.drawOval(rect, strokePaint);
        if (text != null) {
            // Baseline that centres the text vertically, ascent being negative.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }
}
