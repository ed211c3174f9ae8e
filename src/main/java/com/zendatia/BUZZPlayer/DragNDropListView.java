/*
 * Drag state lives in mDragItem and mDragImage. A down event on a grip, caught in
 * onInterceptTouchEvent, snapshots the row into a bitmap. From then on onTouchEvent takes every
 * move, up and cancel event until stopDrag clears that state. While the drag lasts, dispatchDraw
 * paints the snapshot over the rows at the finger's height. The list itself moves or removes no
 * rows; it only reports positions to whichever listeners are set.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged by their grip (the row's ImageView01). A copy of the row
 * follows the finger; released over the list the row is dropped at the row under the finger,
 * released beside the list it is removed. Rows without a grip cannot be dragged.
 */
public class DragNDropListView extends ListView {

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	private View mDragItem;
	private Bitmap mDragImage;
	private int mStartPosition;
	/**
	 * This is the distance from the row's top to the touch point, so the snapshot keeps its place
	 * under the finger. A touch 20 px below a row top at 300 gives 20, and a move to y 500 then
	 * draws the image at 480.
	 */
	private int mDragOffsetY;
	private int mDragY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture away from the list's own scrolling and item clicks, so
		// the events that follow come to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drag in progress the list scrolls and handles clicks as usual.
		if (mDragItem == null)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			if (mDragListener != null)
				mDragListener.onDrag(x, y, this);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel also ends the drag, but it passes dropped as false, so neither a remove nor
			// a drop is reported.
			stopDrag(x, y, ev.getActionMasked() == MotionEvent.ACTION_UP);
			break;
		}
		return true;
	}

	private boolean startDrag(int x, int y) {
		if (getChildCount() == 0)
			return false;
		int position = positionAtY(y);
		// positionAtY returns an adapter position; subtracting the first visible position turns it
		// into a child index.
		View row = getChildAt(position - getFirstVisiblePosition());
		View grip = row.findViewById(R.id.ImageView01);
		if (grip == null || grip.getVisibility() != View.VISIBLE)
			return false;
		Rect gripRect = new Rect(0, 0, grip.getWidth(), grip.getHeight());
		// This moves the grip's rect from the grip's own coordinates into the list's, where the
		// touch x and y are measured.
		offsetDescendantRectToMyCoords(grip, gripRect);
		// A row of zero size is refused, because Bitmap.createBitmap throws when the width or
		// height is zero.
		if (!gripRect.contains(x, y) || row.getWidth() == 0 || row.getHeight() == 0)
			return false;

		mStartPosition = position;
		mDragOffsetY = y - row.getTop();
		mDragY = y;
		mDragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragImage));
		mDragItem = row;
		if (mDragListener != null)
			mDragListener.onStartDrag(row);
		invalidate();
		return true;
	}

	private void stopDrag(int x, int y, boolean dropped) {
		View row = mDragItem;
		// The state is cleared before the listeners run and before invalidate, so the next draw no
		// longer paints the snapshot.
		mDragItem = null;
		mDragImage = null;
		if (mDragListener != null)
			mDragListener.onStopDrag(row);
		invalidate();
		if (!dropped)
			return;
		// Only x decides removal. A release above or below the list still counts as a drop, at the
		// first or last shown row as positionAtY gives.
		if (x < 0 || x > getWidth()) {
			if (mRemoveListener != null)
				mRemoveListener.onRemove(mStartPosition);
		} else if (mDropListener != null) {
			mDropListener.onDrop(mStartPosition, positionAtY(y));
		}
	}

	/** The shown row at y; above or below the rows, the first or last shown one. */
	private int positionAtY(int y) {
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom())
				return getFirstVisiblePosition() + i;
		}
		return getLastVisiblePosition();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragImage != null)
			canvas.drawBitmap(mDragImage, 0, mDragY - mDragOffsetY, null);
	}
}
