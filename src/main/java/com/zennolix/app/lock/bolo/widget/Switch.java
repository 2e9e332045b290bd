package com.zennolix.app.lock.bolo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennolix.app.lock.bolo.R;

/**
 * On/off toggle: a track with a round thumb at its right end when checked, at its left end when
 * not. A tap toggles it and tells the OnCheckListener; a tap while disabled only tells the
 * OnTryToCheck, and the switch stays as it is.
 */
public class Switch extends View {

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    public interface OnTryToCheck {
        void Tryied();
    }

    private boolean checked;
    private OnCheckListener onCheckListener;
    private OnTryToCheck onTryToCheck;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int onColor;
    private final int offColor;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = context.getResources().getColor(R.color.holo_blue_light);
        offColor = context.getResources().getColor(R.color.btn_disable_color);
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    public void setOncheckListener(OnCheckListener listener) {
        onCheckListener = listener;
    }

    public void setOnTryToCheck(OnTryToCheck listener) {
        onTryToCheck = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still gets its touches here, so the tap is told to OnTryToCheck.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isEnabled())
                performClick();
            else if (onTryToCheck != null)
                onTryToCheck.Tryied();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        if (onCheckListener != null)
            onCheckListener.onCheck(checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float corner = h / 2;
        trackPaint.setColor(checked ? onColor : offColor);
        // A disabled switch is drawn faded.
        trackPaint.setAlpha(isEnabled() ? 255 : 100);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, corner, corner, trackPaint);
        float radius = h / 2 - h / 8;
        canvas.drawCircle(checked ? w - corner : corner, corner, radius, thumbPaint);
    }
}
