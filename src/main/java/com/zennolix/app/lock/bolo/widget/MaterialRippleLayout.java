/*
 * Draws a touch ripple over the wrapped view, driven from dispatchTouchEvent: a press records the
 * touch point and grows radius, and a release or cancel carries radius on to the full diagonal
 * while fadeAlpha drops to zero. Both animations write the shared radius and fadeAlpha fields and
 * use the one animator field, so each new animation cancels the one before it. dispatchDraw paints
 * the tint and circle from those fields on every frame. RippleBuilder sets the same four options
 * in code and swaps the layout into a view's place.
 */
package com.zennolix.app.lock.bolo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennolix.app.lock.bolo.R;

/**
 * Wraps one child and draws a ripple from the touch point while it is touched: a circle of the
 * ripple colour grows over the view and fades out on release. With hover on, the whole view is
 * tinted while pressed; with overlay on, the ripple is drawn over the child instead of under it.
 * The touches still reach the child, so its click listener works as before.
 */
public class MaterialRippleLayout extends FrameLayout {

    /**
     * Milliseconds for the ripple to grow; FADE_DURATION is the length of the release animation.
     */
    private static final int DURATION = 350;
    private static final int FADE_DURATION = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleColor = Color.BLACK;
    private float rippleAlpha = 0.2f;
    private boolean rippleHover = true;
    private boolean rippleOverlay;

    /**
     * Circle centre in this layout's coordinates, and its current radius, where 0 means no circle
     * is drawn.
     */
    private float touchX, touchY;
    private float radius;
    /**
     * Scales the ripple alpha from 255 down to 0 during the release; each new press resets it to
     * 255.
     */
    private int fadeAlpha = 255;
    private boolean pressed;
    private ValueAnimator animator;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout paints content of its own, the ripple, so it must not be marked as drawing
        // nothing.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialRippleLayout);
            rippleColor = a.getColor(R.styleable.MaterialRippleLayout_rippleColor1, rippleColor);
            rippleAlpha = a.getFloat(R.styleable.MaterialRippleLayout_rippleAlpha, rippleAlpha);
            rippleHover = a.getBoolean(R.styleable.MaterialRippleLayout_rippleHover, rippleHover);
            rippleOverlay = a.getBoolean(R.styleable.MaterialRippleLayout_rippleOverlay, rippleOverlay);
            a.recycle();
        }
    }

    public static RippleBuilder on(View view) {
        return new RippleBuilder(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The ripple starts before the event is passed on, and super's result is returned
        // unchanged, so the child still gets and handles every touch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRipple(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endRipple();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        // Cancelling a running fade also runs its end listener, which zeroes radius before the new
        // growth starts.
        if (animator != null)
            animator.cancel();
        touchX = x;
        touchY = y;
        pressed = true;
        fadeAlpha = 255;
        // The circle grows until it covers the corner farthest from the touch.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        // For a 100x60 view touched at (20, 10) the circle grows from 0 to hypot(80, 50), about 94
        // px.
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void endRipple() {
        pressed = false;
        if (animator != null)
            animator.cancel();
        // The release starts from the radius the cancelled growth had reached, so a quick tap
        // grows on from a small circle.
        final float fromRadius = radius;
        // The full diagonal covers the view from any touch point; for 100x60 it is about 117 px.
        final float toRadius = (float) Math.hypot(getWidth(), getHeight());
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(FADE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                radius = fromRadius + (toRadius - fromRadius) * f;
                fadeAlpha = (int) (255 * (1 - f));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The faded circle is removed; fadeAlpha stays 0 until the next press resets it.
                radius = 0;
                invalidate();
            }
        });
        animator.start();
    }

    private void drawRipple(Canvas canvas) {
        // With rippleAlpha 0.2 this is 51 at fadeAlpha 255, and the hover tint uses half, 25; at
        // fadeAlpha 127 the circle gets 25.
        int alpha = (int) (255 * rippleAlpha) * fadeAlpha / 255;
        paint.setColor(rippleColor);
        // The tint shows only while pressed, so it goes at release even though the circle still
        // fades.
        if (pressed && rippleHover) {
            paint.setAlpha(alpha / 2);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (radius > 0) {
            paint.setAlpha(alpha);
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super, the ripple lies under the children; drawn after, it lies over them.
        if (!rippleOverlay)
            drawRipple(canvas);
        super.dispatchDraw(canvas);
        if (rippleOverlay)
            drawRipple(canvas);
    }

    /**
     * Builds a ripple layout around a view that is already in a layout.
     */
    public static class RippleBuilder {

        private final View child;
        private int rippleColor = Color.BLACK;
        private float rippleAlpha = 0.2f;
        private boolean rippleHover = true;
        private boolean rippleOverlay;

        private RippleBuilder(View child) {
            this.child = child;
        }

        public RippleBuilder rippleColor(int color) {
            rippleColor = color;
            return this;
        }

        public RippleBuilder rippleAlpha(float alpha) {
            rippleAlpha = alpha;
            return this;
        }

        public RippleBuilder rippleHover(boolean hover) {
            rippleHover = hover;
            return this;
        }

        public RippleBuilder rippleOverlay(boolean overlay) {
            rippleOverlay = overlay;
            return this;
        }

        /**
         * The layout takes the view's place, index and layout params in its parent, and the view
         * fills the layout.
         */
        public MaterialRippleLayout create() {
            // Built without attributes, so the field defaults hold until the builder's values are
            // copied over them.
            MaterialRippleLayout layout = new MaterialRippleLayout(child.getContext());
            layout.rippleColor = rippleColor;
            layout.rippleAlpha = rippleAlpha;
            layout.rippleHover = rippleHover;
            layout.rippleOverlay = rippleOverlay;

            // The view needs a ViewGroup parent; its index and params are read before removal so
            // the layout takes the same slot and is sized as the view was.
            ViewGroup parent = (ViewGroup) child.getParent();
            int index = parent.indexOfChild(child);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A view can have only one parent, so it is removed before it is added to the layout.
            parent.removeView(child);
            layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(layout, index, params);
            return layout;
        }
    }
}
