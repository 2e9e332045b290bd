// Replacement for the Leonids particle library's ScaleModifier, which no registry serves: written for this
// project. It scales a particle between two of its ages.
package com.plattysoft.leonids.modifiers;

public class ScaleModifier {

	private final float mInitialValue;
	private final float mFinalValue;
	private final long mStartTime;
	private final long mEndTime;

	/**
	 * @param startMilis
	 *            age (ms) of the particle when it starts to change from initialValue
	 * @param endMilis
	 *            age (ms) when it has reached finalValue
	 */
	public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
		mInitialValue = initialValue;
		mFinalValue = finalValue;
		mStartTime = startMilis;
		mEndTime = endMilis;
	}

	/** @return the scale factor for a particle of the given age. */
	public float getScale(long milliseconds) {
		if (milliseconds <= mStartTime)
			return mInitialValue;
		if (milliseconds >= mEndTime)
			return mFinalValue;
		float fraction = (milliseconds - mStartTime) / (float) (mEndTime - mStartTime);
		return mInitialValue + (mFinalValue - mInitialValue) * fraction;
	}
}
