// Replacement for the Leonids particle library's ParticleSystem, which no registry serves: written for this
// project. The particles are short-lived ImageViews of the drawable, moved over the activity's window
// (its decor view) and removed when their time is up.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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

	/** The particles move every this many milliseconds. */
	private static final long FRAME_MILLIS = 33;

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

	private final List<Particle> mParticles = new ArrayList<Particle>();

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

			private long mNextEmission = SystemClock.uptimeMillis();

			@Override
			public void run() {
				long now = SystemClock.uptimeMillis();
				boolean emitting = !mActivity.isFinishing() && !mActivity.isDestroyed();
				if (emitting && now >= mNextEmission) {
					if (mParticles.size() < mMaxParticles)
						addParticle(emitter, now);
					mNextEmission = now + interval;
				}
				for (int i = mParticles.size() - 1; i >= 0; i--)
					if (!mParticles.get(i).update(now))
						mParticles.remove(i);
				// The particles move on a timer of their own rather than on animation frames, so
				// a looper that is idled (as under Robolectric) is not kept busy by them.
				if (emitting || !mParticles.isEmpty())
					mHandler.postDelayed(this, FRAME_MILLIS);
			}
		});
	}

	private float random(float min, float max) {
		return min + mRandom.nextFloat() * (max - min);
	}

	private void addParticle(View emitter, long now) {
		ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView();
		int[] location = new int[2];
		emitter.getLocationInWindow(location);

		Drawable.ConstantState state = mDrawable.getConstantState();
		ImageView view = new ImageView(mActivity);
		view.setImageDrawable(state != null ? state.newDrawable(mActivity.getResources()) : mDrawable);
		int width = mDrawable.getIntrinsicWidth();
		int height = mDrawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0)
			width = height = (int) (DEFAULT_PARTICLE_SIZE_DP * mDp);

		Particle particle = new Particle(view, now);
		particle.mStartX = location[0] + emitter.getWidth() / 2f
				+ random(-mWidth / 2f, mWidth / 2f) * mDp - width / 2f;
		particle.mStartY = location[1] + emitter.getHeight() / 2f
				+ random(-mHeight / 2f, mHeight / 2f) * mDp - height / 2f;
		double angle = Math.toRadians(random(mMinAngle, mMaxAngle));
		float speed = random(mSpeedMin, mSpeedMax) * mDp;
		particle.mSpeedX = (float) (speed * Math.cos(angle));
		particle.mSpeedY = (float) (speed * Math.sin(angle));
		particle.mInitialRotation = random(0, 360);
		particle.mRotationSpeed = random(mMinRotationSpeed, mMaxRotationSpeed);
		particle.mInitialScale = random(mMinScale, mMaxScale);
		particle.update(now);
		parent.addView(view, new ViewGroup.LayoutParams(width, height));
		mParticles.add(particle);
	}

	/** One falling image. */
	private class Particle {

		final ImageView mView;
		final long mBirth;
		float mStartX;
		float mStartY;
		float mSpeedX;
		float mSpeedY;
		float mInitialRotation;
		float mRotationSpeed;
		float mInitialScale;

		Particle(ImageView view, long birth) {
			mView = view;
			mBirth = birth;
		}

		/** Moves the image to where it is at the given time; removes it when its time is up. */
		boolean update(long now) {
			long age = now - mBirth;
			if (age >= mTimeToLive) {
				ViewGroup parent = (ViewGroup) mView.getParent();
				if (parent != null)
					parent.removeView(mView);
				return false;
			}
			mView.setTranslationX(mStartX + mSpeedX * age);
			mView.setTranslationY(mStartY + mSpeedY * age);
			mView.setRotation(mInitialRotation + mRotationSpeed * age / 1000);
			float scale = mInitialScale;
			for (ScaleModifier modifier : mModifiers)
				scale *= modifier.getScale(age);
			mView.setScaleX(scale);
			mView.setScaleY(scale);
			long fadeStart = mTimeToLive - mFadeOutDuration;
			if (mFadeOutDuration > 0 && age > fadeStart)
				mView.setAlpha(1 - mFadeOutInterpolator
						.getInterpolation((age - fadeStart) / (float) mFadeOutDuration));
			return true;
		}
	}
}
