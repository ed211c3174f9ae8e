package com.zendatia.BUZZPlayer.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that reports finger gestures: moves with one or more fingers (begin, each move,
 * end), pinches, taps and double taps. GestureAnalyser classifies the fingers' motion; taps of a
 * single finger and double taps come from the platform's GestureDetector.
 */
public class SimpleFingerGestures implements View.OnTouchListener
{
	/**
	 * Gesture callbacks. Each returns whether it handled the gesture; the defaults handle nothing.
	 * The changed value of a move is the fingers' mean shift in px since the gesture began.
	 */
	public static class SimpleOnFingersGestureListener
	{
		public boolean onDown(MotionEvent e) { return false; }
		public boolean isHandleTouchEvent() { return true; }
		public boolean isHandleMoveDiagonal() { return false; }
		public boolean onPinch(int fingers, long gestureDuration) { return false; }
		public boolean onUnpinch(int fingers, long gestureDuration) { return false; }
		public boolean onBeginMoveVertical(int fingers, PointF moveOrigin, double changedValue) { return false; }
		public boolean onMoveVertical(int fingers, PointF moveOrigin, double changedValue) { return false; }
		public boolean onEndMoveVertical(int fingers, PointF moveOrigin, double changedValue) { return false; }
		public boolean onBeginMoveHorizontal(int fingers, PointF moveOrigin, double changedValue) { return false; }
		public boolean onMoveHorizontal(int fingers, PointF moveOrigin, double changedValue) { return false; }
		public boolean onEndMoveHorizontal(int fingers, PointF moveOrigin, double changedValue) { return false; }
		public boolean onDoubleTap(MotionEvent e) { return false; }
		public boolean onTap(int fingers) { return false; }
		public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
	}

	private final GestureAnalyser mAnalyser;
	private final GestureDetector mDetector;
	private SimpleOnFingersGestureListener mListener = new SimpleOnFingersGestureListener();
	private int mFingers;
	/** The swipe recognised while the fingers move; 0 until one is. */
	private int mMoveGesture;
	/** Set once a finger is lifted: the gesture is reported and the other fingers are ignored. */
	private boolean mFinished = true;

	public SimpleFingerGestures(Context context)
	{
		mAnalyser = new GestureAnalyser(context);
		mAnalyser.setValidSwipeDistance(ViewConfiguration.get(context).getScaledTouchSlop());
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return mListener.onDown(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return mListener.onDoubleTap(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return mListener.onSingleTapConfirmed(e);
			}
		});
	}

	public void setOnFingerGestureListener(SimpleOnFingersGestureListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev)
	{
		if(!mListener.isHandleTouchEvent())
			return false;
		mDetector.onTouchEvent(ev);
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				startGesture(ev);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Another finger starts the gesture again with all fingers.
				if(!mFinished)
				{
					endMove(ev);
					startGesture(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(!mFinished)
					move(ev);
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if(!mFinished)
					release(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				endMove(ev);
				mFinished = true;
				break;
		}
		return true;
	}

	private void startGesture(MotionEvent ev)
	{
		mFingers = ev.getPointerCount();
		mMoveGesture = 0;
		// The analyser holds at most five fingers.
		mFinished = mFingers > 5;
		if(!mFinished)
		{
			mAnalyser.trackGesture(ev);
			mAnalyser.setHandleMoveDiagonal(mListener.isHandleMoveDiagonal());
		}
	}

	private void move(MotionEvent ev)
	{
		int gesture = mAnalyser.checkAndGetOngoingGesture(ev).getGestureFlag();
		PointF origin = mAnalyser.getInitialFocalPoint();
		if(isVertical(gesture))
		{
			if(!isVertical(mMoveGesture))
				endMove(ev);
			double changed = mAnalyser.getVerticalDistance(ev);
			if(mMoveGesture == 0)
				mListener.onBeginMoveVertical(mFingers, origin, changed);
			else
				mListener.onMoveVertical(mFingers, origin, changed);
			mMoveGesture = gesture;
		}
		else if(isHorizontal(gesture))
		{
			if(!isHorizontal(mMoveGesture))
				endMove(ev);
			double changed = mAnalyser.getHorizontalDistance(ev);
			if(mMoveGesture == 0)
				mListener.onBeginMoveHorizontal(mFingers, origin, changed);
			else
				mListener.onMoveHorizontal(mFingers, origin, changed);
			mMoveGesture = gesture;
		}
	}

	private void release(MotionEvent ev)
	{
		mFinished = true;
		if(mMoveGesture != 0)
		{
			endMove(ev);
			return;
		}
		GestureAnalyser.GestureType gesture = mAnalyser.getGesture(ev);
		switch(gesture.getGestureFlag())
		{
			case GestureAnalyser.PINCH_2:
			case GestureAnalyser.PINCH_3:
			case GestureAnalyser.PINCH_4:
				mListener.onPinch(mFingers, gesture.getGestureDuration());
				break;
			case GestureAnalyser.UNPINCH_2:
			case GestureAnalyser.UNPINCH_3:
			case GestureAnalyser.UNPINCH_4:
				mListener.onUnpinch(mFingers, gesture.getGestureDuration());
				break;
			case GestureAnalyser.TAP_1:
			case GestureAnalyser.TAP_2:
			case GestureAnalyser.TAP_3:
			case GestureAnalyser.TAP_4:
				mListener.onTap(mFingers);
				break;
		}
	}

	private void endMove(MotionEvent ev)
	{
		PointF origin = mAnalyser.getInitialFocalPoint();
		if(isVertical(mMoveGesture))
			mListener.onEndMoveVertical(mFingers, origin, mAnalyser.getVerticalDistance(ev));
		else if(isHorizontal(mMoveGesture))
			mListener.onEndMoveHorizontal(mFingers, origin, mAnalyser.getHorizontalDistance(ev));
		mMoveGesture = 0;
	}

	/** Swipe codes run from 11 to 44: fingers in the tens, 1 up, 2 down, 3 left, 4 right. */
	private static boolean isVertical(int gesture)
	{
		return gesture > 10 && gesture < 50 && (gesture % 10 == 1 || gesture % 10 == 2);
	}

	private static boolean isHorizontal(int gesture)
	{
		return gesture > 10 && gesture < 50 && (gesture % 10 == 3 || gesture % 10 == 4);
	}
}
