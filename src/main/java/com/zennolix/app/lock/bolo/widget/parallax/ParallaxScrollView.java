/*
 * Ties one ImageView to the scroll: onScrollChanged shifts it by half the scroll, overScrollBy
 * turns a drag past the top into extra height, and onTouchEvent animates it back on release.
 * imageHeight holds the height seen when the first stretch began and is where each release
 * returns. Nothing changes until setImageViewToParallax is called.
 */
package com.zennolix.app.lock.bolo.widget.parallax;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zennolix.app.lock.bolo.R;

/**
 * ScrollView with a header image: the image scrolls at half the speed of the content, and pulling
 * down at the top stretches it (up to zoomRatio times its height, 2 unless set) until released.
 */
public class ParallaxScrollView extends ScrollView {

    private ImageView imageView;
    private int imageHeight;
    private float zoomRatio = 2f;

    public ParallaxScrollView(Context context) {
        this(context, null);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView);
            zoomRatio = a.getFloat(R.styleable.ParallaxScrollView_zoomRatio, zoomRatio);
            a.recycle();
        }
    }

    public void setImageViewToParallax(ImageView imageView) {
        this.imageView = imageView;
        // CENTER_CROP keeps the image filling its view as the height grows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A drag down past the top grows the image by half the drag instead of over-scrolling.
        if (imageView != null && isTouchEvent && deltaY < 0 && scrollY == 0) {
            // Taken once, at the first stretch, while the image still has its laid-out height.
            if (imageHeight == 0)
                imageHeight = imageView.getHeight();
            // Adds half the drag, capped at imageHeight times zoomRatio: at 200 px with ratio 2, a
            // deltaY of -30 gives 215 and the cap is 400. A deltaY of -1 adds nothing under
            // integer division and falls to the normal over-scroll.
            int height = Math.min(imageView.getHeight() - deltaY / 2, (int) (imageHeight * zoomRatio));
            if (height > imageView.getHeight()) {
                setImageHeight(height);
                // Returning true reports the over-scroll as handled, so the ScrollView does not
                // move.
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (imageView != null)
            imageView.setTranslationY(t / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // On release a stretched image goes back to its own height.
        if (imageView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && imageHeight > 0 && imageView.getHeight() > imageHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(imageView.getHeight(), imageHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setImageHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        // requestLayout makes the next layout pass apply the new height.
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
    }
}
