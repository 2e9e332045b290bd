// Replacement for the pattern-lock library's LockPatternView (com.haibison.android.lockpattern), which no
// registry serves: written for this project. A 3x3 grid of dots drawn on a Canvas; a finger joins dots into
// a pattern, which goes to the OnPatternListener.
package com.haibison.android.lockpattern.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

	/** Rows and columns of the grid. */
	public static final int MATRIX_WIDTH = 3;

	/** In {@link DisplayMode#Animate}, each further cell shows after this many milliseconds. */
	private static final int MILLIS_PER_CELL_ANIMATION = 700;

	/** A touch within this part of a cell's size from its centre hits the cell. */
	private static final float HIT_FACTOR = 0.35f;

	private static final int DEFAULT_SIZE_DP = 240;

	/**
	 * One dot of the grid. There is a single instance per dot, so cells compare by identity.
	 */
	public static final class Cell {

		private static final Cell[] CELLS = new Cell[MATRIX_WIDTH * MATRIX_WIDTH];

		static {
			for (int i = 0; i < CELLS.length; i++)
				CELLS[i] = new Cell(i / MATRIX_WIDTH, i % MATRIX_WIDTH);
		}

		private final int mRow;
		private final int mColumn;

		private Cell(int row, int column) {
			mRow = row;
			mColumn = column;
		}

		/** @return the cell with id {@code row * 3 + column}, 0 to 8. */
		public static Cell of(int id) {
			return CELLS[id];
		}

		public static Cell of(int row, int column) {
			return CELLS[row * MATRIX_WIDTH + column];
		}

		public int getId() {
			return mRow * MATRIX_WIDTH + mColumn;
		}

		public int getRow() {
			return mRow;
		}

		public int getColumn() {
			return mColumn;
		}

		@Override
		public String toString() {
			return "(row=" + mRow + ", column=" + mColumn + ")";
		}
	}

	/**
	 * How the current pattern is shown.
	 */
	public enum DisplayMode {
		/** The pattern drawn so far, or one that was right. */
		Correct,
		/** The pattern is played back, one cell after the other, over and over. */
		Animate,
		/** The pattern was wrong. */
		Wrong
	}

	public interface OnPatternListener {

		/** A new pattern has begun (its first cell was hit). */
		void onPatternStart();

		/** The pattern was cleared. */
		void onPatternCleared();

		/** A cell was added to the pattern being drawn. */
		void onPatternCellAdded(List<Cell> pattern);

		/** The finger was lifted: the pattern is complete. */
		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(MATRIX_WIDTH * MATRIX_WIDTH);
	private final boolean[] mDrawn = new boolean[MATRIX_WIDTH * MATRIX_WIDTH];
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	private OnPatternListener mOnPatternListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	private boolean mInStealthMode;
	private boolean mTactileFeedbackEnabled = true;
	private boolean mPatternInProgress;
	private float mInProgressX;
	private float mInProgressY;
	private long mAnimatingStart;

	private int mRegularColor = 0xffffffff;
	private int mCorrectColor = 0xff33b5e5;
	private int mWrongColor = 0xffff4444;

	private float mCellSize;
	private float mOffsetX;
	private float mOffsetY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);

		// The app declares the attribute "color_pattern" for this view; it is looked up by name,
		// so this class does not need the app's R.
		int colorAttr = context.getResources().getIdentifier("color_pattern", "attr",
				context.getPackageName());
		if (attrs != null && colorAttr != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { colorAttr });
			mCorrectColor = a.getColor(0, mCorrectColor);
			a.recycle();
		}
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/** In stealth mode the pattern is not shown while it is drawn (it still is when wrong). */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public boolean isInStealthMode() {
		return mInStealthMode;
	}

	/** Whether hitting a cell vibrates. */
	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public boolean isTactileFeedbackEnabled() {
		return mTactileFeedbackEnabled;
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	/** Sets the pattern shown and how it is shown. */
	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		mPattern.clear();
		mPattern.addAll(pattern);
		clearDrawn();
		for (Cell cell : pattern)
			mDrawn[cell.getId()] = true;
		setDisplayMode(displayMode);
	}

	/** @return a copy of the current pattern. */
	public List<Cell> getPattern() {
		return new ArrayList<Cell>(mPattern);
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		if (displayMode == DisplayMode.Animate) {
			mAnimatingStart = SystemClock.uptimeMillis();
			mInProgressX = -1;
			mInProgressY = -1;
		}
		invalidate();
	}

	public DisplayMode getDisplayMode() {
		return mDisplayMode;
	}

	/** Clears the pattern; the listener is not told. */
	public void clearPattern() {
		resetPattern();
	}

	private void resetPattern() {
		mPattern.clear();
		clearDrawn();
		mPatternInProgress = false;
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private void clearDrawn() {
		for (int i = 0; i < mDrawn.length; i++)
			mDrawn[i] = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		boolean widthFree = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		boolean heightFree = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
		if (widthFree && heightFree)
			width = height = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		else if (widthFree)
			width = height;
		else if (heightFree)
			height = width;
		// The grid is square.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		mCellSize = Math.max(0, Math.min(width, height)) / (float) MATRIX_WIDTH;
		mOffsetX = getPaddingLeft() + (width - mCellSize * MATRIX_WIDTH) / 2;
		mOffsetY = getPaddingTop() + (height - mCellSize * MATRIX_WIDTH) / 2;
		mDotPaint.setStrokeWidth(mCellSize / 30);
		mPathPaint.setStrokeWidth(mCellSize / 12);
	}

	private float centerX(int column) {
		return mOffsetX + (column + 0.5f) * mCellSize;
	}

	private float centerY(int row) {
		return mOffsetY + (row + 0.5f) * mCellSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean showPattern = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
		int color = mDisplayMode == DisplayMode.Wrong ? mWrongColor : mCorrectColor;

		int count = mPattern.size();
		if (mDisplayMode == DisplayMode.Animate && count > 0) {
			// One cell more every step, then a step with the whole pattern, then again.
			long step = (SystemClock.uptimeMillis() - mAnimatingStart) / MILLIS_PER_CELL_ANIMATION;
			count = (int) Math.min(count, step % (count + 1) + 1);
			postInvalidateDelayed(MILLIS_PER_CELL_ANIMATION / 2);
		}

		if (showPattern && count > 0) {
			mPath.rewind();
			for (int i = 0; i < count; i++) {
				Cell cell = mPattern.get(i);
				if (i == 0)
					mPath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				else
					mPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
			}
			if (mPatternInProgress)
				mPath.lineTo(mInProgressX, mInProgressY);
			mPathPaint.setColor(color);
			mPathPaint.setAlpha(128);
			canvas.drawPath(mPath, mPathPaint);
		}

		for (int row = 0; row < MATRIX_WIDTH; row++) {
			for (int column = 0; column < MATRIX_WIDTH; column++) {
				float x = centerX(column);
				float y = centerY(row);
				int index = mPattern.indexOf(Cell.of(row, column));
				boolean selected = showPattern && index >= 0 && index < count;
				if (selected) {
					mDotPaint.setColor(color);
					mDotPaint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(x, y, mCellSize * 0.3f, mDotPaint);
				}
				mDotPaint.setColor(selected ? color : mRegularColor);
				mDotPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, mCellSize * (selected ? 0.1f : 0.06f), mDotPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInputEnabled || !isEnabled())
			return false;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			boolean hadPattern = !mPattern.isEmpty();
			resetPattern();
			handleMove(event.getX(), event.getY());
			// A touch off the dots wipes what was shown.
			if (!mPatternInProgress && hadPattern && mOnPatternListener != null)
				mOnPatternListener.onPatternCleared();
			return true;
		}
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++)
				handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
			handleMove(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (mPatternInProgress) {
				mPatternInProgress = false;
				invalidate();
				if (mOnPatternListener != null)
					mOnPatternListener.onPatternDetected(getPattern());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPatternInProgress) {
				resetPattern();
				if (mOnPatternListener != null)
					mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	/**
	 * Follows the finger: adds the cell under it (and the one it jumped over on the way) and tells
	 * the listener.
	 */
	private void handleMove(float x, float y) {
		mInProgressX = x;
		mInProgressY = y;
		Cell cell = hitCell(x, y);
		if (cell != null) {
			if (!mPattern.isEmpty()) {
				Cell last = mPattern.get(mPattern.size() - 1);
				int dRow = cell.getRow() - last.getRow();
				int dColumn = cell.getColumn() - last.getColumn();
				// A straight or diagonal jump over a cell takes that cell too.
				if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
					Cell between = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
					if (!mDrawn[between.getId()])
						addCell(between);
				}
			}
			addCell(cell);

			if (!mPatternInProgress) {
				mPatternInProgress = true;
				mDisplayMode = DisplayMode.Correct;
				if (mOnPatternListener != null)
					mOnPatternListener.onPatternStart();
			}
			if (mTactileFeedbackEnabled)
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			if (mOnPatternListener != null)
				mOnPatternListener.onPatternCellAdded(getPattern());
		}
		invalidate();
	}

	private void addCell(Cell cell) {
		mDrawn[cell.getId()] = true;
		mPattern.add(cell);
	}

	/** @return the free cell under the point, or null. */
	private Cell hitCell(float x, float y) {
		if (mCellSize <= 0)
			return null;
		int column = (int) Math.floor((x - mOffsetX) / mCellSize);
		int row = (int) Math.floor((y - mOffsetY) / mCellSize);
		if (row < 0 || row >= MATRIX_WIDTH || column < 0 || column >= MATRIX_WIDTH)
			return null;
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		float radius = mCellSize * HIT_FACTOR;
		if (dx * dx + dy * dy > radius * radius)
			return null;
		Cell cell = Cell.of(row, column);
		return mDrawn[cell.getId()] ? null : cell;
	}
}
