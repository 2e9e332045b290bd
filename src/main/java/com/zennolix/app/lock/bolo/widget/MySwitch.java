/*
 * Draws a rounded track in two halves, with the thumb filling the checked half and each text
 * centred in its half, white on the thumb and grey elsewhere. CompoundButton toggles it on tap
 * once it is clickable, and setChecked repaints. changeState clears the listener around setChecked
 * and puts the stored copy back.
 */
package com.zennolix.app.lock.bolo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import com.zennolix.app.lock.bolo.R;

/**
 * Two-sided toggle that shows both choices: the off text on the left, the on text on the right,
 * and a thumb behind the chosen one. A tap switches sides and tells the OnCheckedChangeListener.
 */
public class MySwitch extends CompoundButton {

    private CharSequence textOn;
    private CharSequence textOff;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int padding;
    private OnCheckedChangeListener listener;

    public MySwitch(Context context) {
        this(context, null);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this the view takes no taps, and CompoundButton's click never toggles it.
        setClickable(true);
        textOff = context.getString(R.string.text_all_apps);
        textOn = context.getString(R.string.text_system_apps);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySwitch);
            if (a.hasValue(R.styleable.MySwitch_textOn))
                textOn = a.getText(R.styleable.MySwitch_textOn);
            if (a.hasValue(R.styleable.MySwitch_textOff))
                textOff = a.getText(R.styleable.MySwitch_textOff);
            a.recycle();
        }
        // 8 dp in pixels, the inner spacing used when measuring.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        trackPaint.setColor(context.getResources().getColor(R.color.switch_bg));
        thumbPaint.setColor(context.getResources().getColor(R.color.holo_blue_light));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Moves the switch to the given side without telling the listener, for keeping it in step
     * with a change made elsewhere.
     */
    public void changeState(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both halves get the width of the wider text plus four paddings: a widest text of 60 px
        // with padding 8 gives side 92 and a wanted width of 184.
        float side = Math.max(textPaint.measureText(textOn, 0, textOn.length()),
                textPaint.measureText(textOff, 0, textOff.length())) + 4 * padding;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int width = (int) (2 * side);
        // One text line from ascent to descent plus a padding above and below; resolveSize fits
        // both sizes to the parent's specs.
        int height = (int) (fm.descent - fm.ascent + 2 * padding);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height as corner radius makes both ends fully round.
        float corner = h / 2;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, corner, corner, trackPaint);
        boolean on = isChecked();
        rect.set(on ? w / 2 : 0, 0, on ? w : w / 2, h);
        canvas.drawRoundRect(rect, corner, corner, thumbPaint);

        // Baseline that centres the text vertically: ascent is negative, so with h 40, ascent -13
        // and descent 3 it is 20 + 5 = 25.
        float y = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(on ? Color.GRAY : Color.WHITE);
        // Each text is centred in its half, at w/4 and at 3w/4.
        canvas.drawText(textOff, 0, textOff.length(), w / 4, y, textPaint);
        textPaint.setColor(on ? Color.WHITE : Color.GRAY);
        canvas.drawText(textOn, 0, textOn.length(), w * 3 / 4, y, textPaint);
    }
}
