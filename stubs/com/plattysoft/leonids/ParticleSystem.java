// Replacement for the Leonids particle library's ParticleSystem, which no registry serves: written for this
// project. The particles are short-lived ImageViews of the drawable, animated over the activity's window
// (its decor view) and removed when their time is up.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Speeds are in dp per millisecond, angles in degrees (0 = right, 90 = down), rotation speeds in degrees
 * per second. The particles start at random points of a width x height (dp) area centred on the emitter
 * and keep coming, at most maxParticles at a time, until the activity finishes.
 */
public class ParticleSystem {

	private static final int DEFAULT_PARTICLE_SIZE_DP = 24;

	private final Activity mActivity;
	private final int mMaxParticles;
	private final Drawable mDrawable;
	private final long mTimeToLive;
	private final float mDp;
	private final Random mRandom = new Random();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ScaleModifier> mModifiers = new ArrayList<ScaleModifier>();

	private float mSpeedMin;
	private float mSpeedMax;
	private int mMinAngle;
	private int mMaxAngle;
	private float mMinScale = 1f;
	private float mMaxScale = 1f;
	private float mMinRotationSpeed;
	private float mMaxRotationSpeed;
	private long mFadeOutDuration;
	private Interpolator mFadeOutInterpolator = new LinearInterpolator();
	private int mWidth;
	private int mHeight;

	private int mActiveParticles;

	public ParticleSystem(Activity activity, int maxParticles, Drawable drawable, long timeToLive) {
		mActivity = activity;
		mMaxParticles = maxParticles;
		mDrawable = drawable;
		mTimeToLive = timeToLive;
		mDp = activity.getResources().getDisplayMetrics().density;
	}

	public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle,
			int maxAngle) {
		mSpeedMin = speedMin;
		mSpeedMax = speedMax;
		mMinAngle = minAngle;
		mMaxAngle = maxAngle;
		return this;
	}

	/** Sets the speed range only; the angles stay. */
	public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
		mSpeedMin = speedMin;
		mSpeedMax = speedMax;
		return this;
	}

	/** Each particle gets a random initial scale in this range. */
	public ParticleSystem setScaleRange(float minScale, float maxScale) {
		mMinScale = minScale;
		mMaxScale = maxScale;
		return this;
	}

	public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
		mMinRotationSpeed = minRotationSpeed;
		mMaxRotationSpeed = maxRotationSpeed;
		return this;
	}

	/** The particles fade out over the last milliseconds of their life. */
	public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
		mFadeOutDuration = milliseconds;
		mFadeOutInterpolator = interpolator;
		return this;
	}

	/** Size (dp) of the area the particles start from. */
	public ParticleSystem setWidthHeight(int width, int height) {
		mWidth = width;
		mHeight = height;
		return this;
	}

	public ParticleSystem addModifier(ScaleModifier modifier) {
		mModifiers.add(modifier);
		return this;
	}

	/** Starts emitting from the view, particlesPerSecond at most. */
	public void emit(final View emitter, int particlesPerSecond) {
		final long interval = 1000 / Math.max(1, particlesPerSecond);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mActivity.isFinishing() || mActivity.isDestroyed())
					return;
				if (mActiveParticles < mMaxParticles)
					addParticle(emitter);
				mHandler.postDelayed(this, interval);
			}
		});
	}

	private float random(float min, float max) {
		return min + mRandom.nextFloat() * (max - min);
	}

	private void addParticle(View emitter) {
		final ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView();
		int[] location = new int[2];
		emitter.getLocationInWindow(location);

		Drawable.ConstantState state = mDrawable.getConstantState();
		final ImageView particle = new ImageView(mActivity);
		particle.setImageDrawable(state != null ? state.newDrawable(mActivity.getResources()) : mDrawable);
		int width = mDrawable.getIntrinsicWidth();
		int height = mDrawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0)
			width = height = (int) (DEFAULT_PARTICLE_SIZE_DP * mDp);

		final float startX = location[0] + emitter.getWidth() / 2f
				+ random(-mWidth / 2f, mWidth / 2f) * mDp - width / 2f;
		final float startY = location[1] + emitter.getHeight() / 2f
				+ random(-mHeight / 2f, mHeight / 2f) * mDp - height / 2f;
		double angle = Math.toRadians(random(mMinAngle, mMaxAngle));
		float speed = random(mSpeedMin, mSpeedMax) * mDp;
		final float speedX = (float) (speed * Math.cos(angle));
		final float speedY = (float) (speed * Math.sin(angle));
		final float initialRotation = random(0, 360);
		final float rotationSpeed = random(mMinRotationSpeed, mMaxRotationSpeed);
		final float initialScale = random(mMinScale, mMaxScale);

		particle.setTranslationX(startX);
		particle.setTranslationY(startY);
		particle.setScaleX(initialScale);
		particle.setScaleY(initialScale);
		particle.setRotation(initialRotation);
		parent.addView(particle, new ViewGroup.LayoutParams(width, height));
		mActiveParticles++;

		ValueAnimator animator = ValueAnimator.ofFloat(0, mTimeToLive);
		animator.setDuration(mTimeToLive);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float age = (Float) animation.getAnimatedValue();
				particle.setTranslationX(startX + speedX * age);
				particle.setTranslationY(startY + speedY * age);
				particle.setRotation(initialRotation + rotationSpeed * age / 1000);
				float scale = initialScale;
				for (ScaleModifier modifier : mModifiers)
					scale *= modifier.getScale((long) age);
				particle.setScaleX(scale);
				particle.setScaleY(scale);
				float fadeStart = mTimeToLive - mFadeOutDuration;
				if (mFadeOutDuration > 0 && age > fadeStart)
					particle.setAlpha(1 - mFadeOutInterpolator
							.getInterpolation((age - fadeStart) / mFadeOutDuration));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				parent.removeView(particle);
				mActiveParticles--;
			}
		});
		animator.start();
	}
}
