/*
 * The view keeps its whole state in fields that spin, stopSpinning, setProgress and the text
 * setters change before calling invalidate, and onDraw paints from that state. While spinning,
 * each draw moves the arc forward and schedules the next draw, so the animation lasts only until
 * the flag is cleared. The wheel is a square centred in the padded area.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a rim with an arc over it and a text in the middle. The arc either
 * shows a progress of 0 to 360 degrees or, while spinning, turns round the rim.
 */
public class ProgressWheel extends View {

	private static final int SPIN_ARC = 90;
	/**
	 * At 8 degrees per frame and a 16 ms delay, a full turn takes 45 frames, about 720 ms plus
	 * drawing time.
	 */
	private static final int SPIN_STEP = 8;
	private static final long FRAME_DELAY = 16;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	private boolean mIsSpinning = false;
	private int mProgress = 0;
	private int mSpinOffset = 0;
	private String mText = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(4 * density);
		mRimPaint.setColor(0x44FFFFFF);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(4 * density);
		mBarPaint.setColor(0xFF33B5E5);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(16 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Turns the arc round the rim until stopSpinning or setProgress. */
	public void spin() {
		mIsSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mIsSpinning = false;
		// The offset is not reset, so the next spin starts where the last one stopped.
		mProgress = 0;
		invalidate();
	}

	/** Shows a fixed arc of the given degrees (0 to 360), starting at the top. */
	public void setProgress(int degrees) {
		mIsSpinning = false;
		mProgress = degrees;
		invalidate();
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is drawn centred on the bounds, so insetting by its width keeps it inside the
		// square.
		float inset = mBarPaint.getStrokeWidth();
		// Example: a 200x120 view with no padding gives size 120, left 40 and top 0.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		if (mIsSpinning) {
			// drawArc counts angles clockwise from three o'clock, so minus 90 puts the start at
			// the top.
			canvas.drawArc(mBounds, mSpinOffset - 90, SPIN_ARC, false, mBarPaint);
			mSpinOffset = (mSpinOffset + SPIN_STEP) % 360;
			postInvalidateDelayed(FRAME_DELAY);
		} else {
			canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
		}
		// The ascent is negative, so subtracting half of descent plus ascent centres the text
		// vertically.
		float textY = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(mText, mBounds.centerX(), textY, mTextPaint);
	}
}
