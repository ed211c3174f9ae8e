/*
 * Classifies Android touch input into numeric gesture codes for swipes, diagonal moves, pinches
 * and taps made with one to four fingers. trackGesture records each pointer's start position,
 * their average (focal) point and the start time. getGesture then compares an event against that
 * start to classify a finished gesture, while checkAndGetOngoingGesture compares against the last
 * accepted sample to classify and step through a gesture in progress. All of these share the
 * per-finger arrays, the focal fields and mGestureType, which stays latched once set until the
 * next trackGesture. Results are returned as GestureType objects holding the code, elapsed time,
 * focal displacement and focal position.
 */
package com.zendatia.BUZZPlayer.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GestureAnalyser
{

	/**
	 * When true, calcGesture and calcOnGoingGesture return MOVE_n as soon as either focal offset
	 * reaches the swipe distance, before any direction test. trackGesture resets it to false, so
	 * it must be set again after each trackGesture call.
	 */
	private boolean isHandleMoveDiagonal;
	/**
	 * Flag codes use the tens digit for the finger count and the units digit for the kind: 1 up, 2
	 * down, 3 left, 4 right, 5 move, 6 unpinch, 7 pinch. For example, SWIPE_2_LEFT is 23.
	 */
	public static final int SWIPE_1_UP 		= 11;
	public static final int SWIPE_1_DOWN 	= 12;
	public static final int SWIPE_1_LEFT 	= 13;
	public static final int SWIPE_1_RIGHT 	= 14;

	public static final int SWIPE_2_UP 		= 21;
	public static final int SWIPE_2_DOWN 	= 22;
	public static final int SWIPE_2_LEFT 	= 23;
	public static final int SWIPE_2_RIGHT 	= 24;

	public static final int SWIPE_3_UP 		= 31;
	public static final int SWIPE_3_DOWN 	= 32;
	public static final int SWIPE_3_LEFT 	= 33;
	public static final int SWIPE_3_RIGHT 	= 34;

	public static final int SWIPE_4_UP 		= 41;
	public static final int SWIPE_4_DOWN 	= 42;
	public static final int SWIPE_4_LEFT 	= 43;
	public static final int SWIPE_4_RIGHT 	= 44;

	public static final int MOVE_1 			= 15;
	public static final int MOVE_2 			= 25;
	public static final int MOVE_3 			= 35;
	public static final int MOVE_4 			= 45;
	public static final int PINCH_2 		= 27;
	public static final int PINCH_3 		= 37;
	public static final int PINCH_4 		= 47;
	public static final int UNPINCH_2 		= 26;
	public static final int UNPINCH_3		= 36;
	public static final int UNPINCH_4 		= 46;

	/**
	 * In-progress swipe codes put the finger count in the hundreds digit and use the same
	 * direction units as the SWIPE codes, so SWIPING_2_LEFT is 203.
	 */
	public static final int SWIPING_1_UP 	= 101;
	public static final int SWIPING_1_DOWN 	= 102;
	public static final int SWIPING_1_LEFT 	= 103;
	public static final int SWIPING_1_RIGHT = 104;

	public static final int SWIPING_2_UP 	= 201;
	public static final int SWIPING_2_DOWN 	= 202;
	public static final int SWIPING_2_LEFT 	= 203;
	public static final int SWIPING_2_RIGHT = 204;

	public static final int PINCHING 		= 205;
	public static final int UNPINCHING 		= 206;

	/**
	 * Tap codes do not follow the tens/units scheme: a 5 in the tens digit marks a tap and the
	 * units digit is the finger count, so TAP_3 is 53.
	 */
	public static final int TAP_1			= 51;
	public static final int TAP_2			= 52;
	public static final int TAP_3			= 53;
	public static final int TAP_4			= 54;

	public static final int SWIPE_THRESHOLD = 5;

	// tap超时
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

	private static final String TAG = "GestureAnalyser";
	protected static final float PRESSURE_THRESHOLD = 0.67f;
	public static final boolean DEBUG = true;

	/**
	 * Result of one classification. Because this is a non-static inner class, it can only be
	 * created through a GestureAnalyser instance.
	 */
	public class GestureType
	{
		// 手势
		private int gestureFlag;

		// 手势位置
		private float gesturePositionX;
		private float gesturePositionY;
		// 手势持续时间
		private long gestureDuration;
		// 手势滑动距离
		private double gestureDistanceX;
		private double gestureDistanceY;
		/**
		 * @return the gestureDuration
		 */
		public long getGestureDuration() {
			return gestureDuration;
		}
		/**
		 * @param gestureDuration the gestureDuration to set
		 */
		public void setGestureDuration(long gestureDuration) {
			this.gestureDuration = gestureDuration;
		}
		/**
		 * @return the gestureDistanceX
		 */
		public double getGestureDistanceX() {
			return gestureDistanceX;
		}
		/**
		 * @param gestureDistance the gestureDistanceX to set
		 */
		public void setGestureDistanceX(double gestureDistance) {
			this.gestureDistanceX = gestureDistance;
		}
		public double getGestureDistanceY() {
			return gestureDistanceY;
		}
		/**
		 * @param gestureDistance the gestureDistanceY to set
		 */
		public void setGestureDistanceY(double gestureDistance) {
			this.gestureDistanceY = gestureDistance;
		}
		/**
		 * @return the gestureFlag
		 */
		public int getGestureFlag() {
			return gestureFlag;
		}
		/**
		 * @param gestureFlag the gestureFlag to set
		 */
		public void setGestureFlag(int gestureFlag) {
			this.gestureFlag = gestureFlag;
		}
		/**
		 * Resets only the code and the duration; the position and distances keep their values.
		 */
		public void clearGestureType()
		{
			this.gestureFlag = 0;
			this.gestureDuration = 0;
		}
		/**
		 * @return the gesturePositionX
		 */
		public float getGesturePositionX() {
			return gesturePositionX;
		}
		/**
		 * @param gesturePositionX the gesturePositionX to set
		 */
		public void setGesturePositionX(float gesturePositionX) {
			this.gesturePositionX = gesturePositionX;
		}
		/**
		 * @return the gesturePositionY
		 */
		public float getGesturePositionY() {
			return gesturePositionY;
		}
		/**
		 * @param gesturePositionY the gesturePositionY to set
		 */
		public void setGesturePositionY(float gesturePositionY) {
			this.gesturePositionY = gesturePositionY;
		}
		

	};
	
	private boolean mIsLongpressEnabled;
	/**
	 * Minimum absolute focal displacement for a move to count. It stays 0.0 until
	 * setValidSwipeDistance is called, and every distance passes 0.0, so until then the direction
	 * ratio tests alone decide.
	 */
	private double mValidSwipeDistance;
	/**
	 * Per-pointer coordinates indexed by MotionEvent pointer index, with room for five pointers.
	 * The initial arrays are set by trackGesture, the final arrays by getGesture, and the current
	 * arrays by trackGesture and by each accepted step of checkAndGetOngoingGesture.
	 */
	private double[] initialX;
	private double[] initialY;
	private double[] finalX;
	private double[] finalY;
	private double[] currentX;
	private double[] currentY;
	/**
	 * Per-finger offsets whose baseline depends on the method that last wrote them: the start
	 * positions in getGesture, or the last accepted sample in checkAndGetOngoingGesture.
	 */
	private double[] delX;
	private double[] delY;
	/**
	 * Each focal point is the arithmetic mean of all tracked pointers' coordinates.
	 */
	private double initialFocalX;
	private double initialFocalY;
	private double finalFocalX;
	private double finalFocalY;
	private double currentFocalX;
	private double currentFocalY;
	private double delFocalX;
	private double delFocalY;
	private long initialT;
	private long finalT;
	private long currentT;
	private long delT;
	private int numFingers;
	/**
	 * Latched gesture code, where 0 means no gesture yet. New codes are computed only while it is
	 * 0, and only trackGesture sets it back to 0.
	 */
	private int mGestureType;

	/**
	 * Squared tap tolerance, compared with squared finger offsets so no square root is needed. The
	 * value 64 is 8 squared; it is replaced by the scaled system touch slop when a Context is
	 * given.
	 */
	private int mTouchSlopSquare;
	
	/**
	 * Allocates the arrays, then replaces the default slop with the device's scaled touch slop.
	 */
	public GestureAnalyser(Context context)
	{
		//default values
		initialX = new double[5];
		initialY = new double[5];
		finalX = new double[5];
		finalY = new double[5];
		currentX = new double[5];
		currentY = new double[5];
		delX = new double[5];
		delY = new double[5];
		numFingers = 0;
		mGestureType = 0;
		mTouchSlopSquare = 64;

		init(context);

	}
	
	/**
	 * Same defaults without a Context, so the fixed squared slop of 64 applies.
	 */
	public GestureAnalyser()
	{
		//default values
		initialX = new double[5];
		initialY = new double[5];
		finalX = new double[5];
		finalY = new double[5];
		currentX = new double[5];
		currentY = new double[5];
		delX = new double[5];
		delY = new double[5];
		numFingers = 0;
		mGestureType = 0;
		mTouchSlopSquare = 64;
	}
	/**
	 * initialize processing of gesture events
	 * @param ev MotionEvent
	 */
	public void trackGesture(MotionEvent ev)
	{
		// Each pointer's start position also becomes its current position, and the focal sums are
		// built in the same pass.
		int n = ev.getPointerCount();
		initialFocalX = 0;
		initialFocalY = 0;
		for(int i = 0; i < n; i++)
		{
			initialX[i] = ev.getX(i);
			initialY[i] = ev.getY(i);
			currentX[i] = ev.getX(i);
			currentY[i] = ev.getY(i);
			initialFocalX += ev.getX(i);
			initialFocalY += ev.getY(i);
		}
		numFingers = n;
		// Clearing the latched code lets the new gesture be classified from scratch.
		mGestureType = 0;
		delT = 0;
		
		// With no pointers the division is skipped, and the current focal point keeps its value
		// from the previous gesture.
		if(n > 0)
		{
			initialFocalX /= n;
			initialFocalY /= n;
			currentFocalX = initialFocalX;
			currentFocalY = initialFocalY;
		}
		delFocalX = 0;
		delFocalY = 0;
		// Start time for getGesture's duration and the tap timeout. currentT also starts here, so
		// the first step in checkAndGetOngoingGesture is timed from touch-down.
		initialT = SystemClock.uptimeMillis();
		currentT = initialT;
		setHandleMoveDiagonal(false);
	}

	/**
	 * stop processing of gesture events
	 */
	public void untrackGesture()
	{
		// With a count of zero every per-finger loop is skipped and the averaging methods return
		// 0; the other stored fields keep their values.
		numFingers = 0;
	}
	
	/**
	 * get gesture type
	 * @param ev MotionEvent
	 * @return gesture type value (can be SWIPE_1_LEFT , SWIPE_1_RIGHT etc.)
	 */
	public GestureType getGesture(MotionEvent ev)
	{
		// 获取手势持续时间
		finalT = SystemClock.uptimeMillis();
		// The duration is measured from trackGesture, and calcGesture also uses it in the tap test
		// against the long-press timeout.
		delT = finalT - initialT;
		finalFocalX = 0;
		finalFocalY = 0;
		delFocalX = 0;
		delFocalY = 0;
		for(int i = 0; i < numFingers; i++)
		{
			finalX[i] = ev.getX(i);
			finalY[i] = ev.getY(i);
			delX[i] = finalX[i] - initialX[i];
			delY[i] = finalY[i] - initialY[i];
			finalFocalX += ev.getX(i);
			finalFocalY += ev.getY(i);
		}
		if(numFingers > 0)
		{
			finalFocalX /= numFingers;
			finalFocalY /= numFingers;
			delFocalX = finalFocalX - initialFocalX;
			delFocalY = finalFocalY - initialFocalY;
		}
		// A code already latched, for example one set by checkAndGetOngoingGesture, is returned
		// unchanged instead of reclassifying the whole gesture.
		if(mGestureType == 0)
			mGestureType = calcGesture();
		// 设置手势滑动的距离值， 偏移距离值

		GestureType gt = new GestureType();
		// The distances are the focal displacement since trackGesture, and the position is the
		// final focal point.
		gt.setGestureFlag(mGestureType);
		gt.setGestureDuration(this.delT);
		
		gt.setGestureDistanceX(delFocalX);
		gt.setGestureDistanceY(delFocalY);
		
		gt.setGesturePositionX((float)finalFocalX);
		gt.setGesturePositionY((float)finalFocalY);

		return gt;
	}
	
	/**
	 * check for gestures which are not ending
	 * @param ev MotionEvent
	 * @return ongoing gesture value
	 */
	public int getOngoingGesture(MotionEvent ev)
	{
		// Stores the current positions and runs the end-of-gesture classifier on the stored
		// offsets. The result is returned without being latched into mGestureType.
		for(int i = 0; i < numFingers; i++)
		{
			currentX[i]=ev.getX(i);
			currentY[i]=ev.getY(i);
			delX[i] = finalX[i] - initialX[i];
			delY[i] = finalY[i] - initialY[i];
		}
		currentT=SystemClock.uptimeMillis();
		return calcGesture();
	}
	
	/**
	 * check for gestures which are not ending but checks if the previous gesture saved is same
	 * @param ev MotionEvent
	 * @return ongoing gesture
	 */
	public GestureType checkAndGetOngoingGesture(MotionEvent ev)
	{
		// Offsets are measured from the last accepted sample (currentX/currentY and the current
		// focal point), not from the gesture start, so each step reports movement since the
		// previous accepted step.
		double fX = 0;
		double fY = 0;
		for(int i = 0; i < numFingers; i++)
		{
			delX[i] = ev.getX(i) - currentX[i];
			delY[i] = ev.getY(i) - currentY[i];
			fX += ev.getX(i);
			fY += ev.getY(i);
		}
		if(numFingers > 0)
		{
			fX /= numFingers;
			fY /= numFingers;
			delFocalX = fX - currentFocalX;
			delFocalY = fY - currentFocalY;
		}
		// A code is computed only while none is latched, and calcOnGoingGesture returns 0 until
		// either focal offset reaches the swipe distance.
		if(mGestureType == 0)
		{
			mGestureType = calcOnGoingGesture();
		}
		// A step is accepted only if the latched gesture moved far enough along its own axis;
		// otherwise the baseline stays where it is and the offset keeps growing over later events.
		// Example with a swipe distance of 20 on a horizontal swipe: the focal X moves 8 and then
		// 15 more. The first call sees delFocalX 8 and skips; the second sees 23 and advances the
		// baseline.
		if(mGestureType > 0 && !isSkipNextMoveEvent(mGestureType))
		{
			for(int i = 0; i < numFingers; i++)
			{
				currentX[i] = ev.getX(i);
				currentY[i] = ev.getY(i);
			}
			// delT becomes the time since the previous accepted step. On a skipped step, delT and
			// the position keep their previous values.
			delT = SystemClock.uptimeMillis() - currentT;
			currentT = SystemClock.uptimeMillis();
			if(numFingers > 0)
			{
				currentFocalX = fX;
				currentFocalY = fY;
			}
		}
		// The returned position is the current focal point, which lags behind the fingers on
		// skipped steps.
		GestureType gt = new GestureType();
		gt.setGestureFlag(mGestureType);
		gt.setGestureDuration(this.delT);
		gt.setGestureDistanceX(delFocalX);
		gt.setGestureDistanceY(delFocalY);
		gt.setGesturePositionX((float)currentFocalX);
		gt.setGesturePositionY((float)currentFocalY);

		return gt;
	}
	
	public int getCurrentGestureType()
	{
		return mGestureType;
	}

	public PointF getInitialFocalPoint() {
		PointF p = new PointF( (float)initialFocalX, (float) initialFocalY);
		return p;
	}
	
	public PointF getCurrentFocalPoint() {
		PointF p = new PointF( (float)currentFocalX, (float) currentFocalY);
		return p;
	}
	
	/**
	 * Offset of one finger from its start, read from this event. An index past the last tracked
	 * finger is clamped to that finger (with 2 fingers, fingNum 4 reads finger 1), and 0 is
	 * returned when no finger is tracked.
	 */
	public double getHorizontalDistance(int fingNum, MotionEvent ev)
	{
		double n = 0;
		if(numFingers > 0)
		{
			if(fingNum > numFingers - 1)
				fingNum = numFingers - 1;
			n = ev.getX(fingNum) - initialX[fingNum];
		}
		return n;
	}
	
	public double getVerticalDistance(int fingNum, MotionEvent ev)
	{
		double n = 0;
		if(numFingers > 0)
		{
			if(fingNum > numFingers - 1)
				fingNum = numFingers - 1;
			n = ev.getY(fingNum) - initialY[fingNum];
		}
		return n;
	}
	
	/**
	 * Mean offset of all tracked fingers from their start positions, read from this event.
	 */
	public double getHorizontalDistance(MotionEvent ev)
	{
		double n = 0;
		if(numFingers > 0)
		{
			for(int i = 0; i < numFingers; i++)
				n += ev.getX(i) - initialX[i];
			n /= numFingers;
		}
		return n;
	}
	
	public double getVerticalDistance(MotionEvent ev)
	{
		double n = 0;
		if(numFingers > 0)
		{
			for(int i = 0; i < numFingers; i++)
				n += ev.getY(i) - initialY[i];
			n /= numFingers;
		}
		return n;
	}
	
	/**
	 * Mean of the stored per-finger offsets, so the baseline is whatever the last writer of delX
	 * used: the start positions after getGesture, or the last accepted sample after
	 * checkAndGetOngoingGesture.
	 */
	public double getHorizontalDistance()
	{
		double n = 0;
		if(numFingers > 0)
		{
			for(int i = 0; i < numFingers; i++)
				n += delX[i];
			n /= numFingers;
		}
		return n;
	}
	
	public double getVerticalDistance()
	{
		double n = 0;
		if(numFingers > 0)
		{
			for(int i = 0; i < numFingers; i++)
				n += delY[i];
			n /= numFingers;
		}
		return n;
	}
	
	/**
	 * Tests in a fixed order and returns the first match: a diagonal move if enabled, then swipe,
	 * pinch and tap for the matching finger count. It returns 0 when nothing matches, which is
	 * always the result for zero or more than four fingers.
	 */
	private int calcGesture()
	{
		if(isHandleMoveDiagonal())
		{
			//check for swipe
			if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
			{
				switch(numFingers)
				{
					case 1: return MOVE_1;
					case 2: return MOVE_2;
					case 3: return MOVE_3;
					case 4: return MOVE_4;
				}
			}
		}
		
		if(numFingers == 1)
		{
			//check for swipe
			if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
			{
				// Screen Y grows downward, so a negative delY means up. A direction wins only when
				// its axis is more than twice the other. Example: delX -30, delY 10 fails the up
				// and down tests, and 30 > 20 gives SWIPE_1_LEFT. A 45-degree move matches no
				// direction and falls through.
				if(-delY[0] > Math.abs(delX[0]) * 2.0)
					return SWIPE_1_UP;
				else if(delY[0] > Math.abs(delX[0]) * 2.0)
					return SWIPE_1_DOWN;
				else if(-delX[0] > Math.abs(delY[0]) * 2.0)
					return SWIPE_1_LEFT;
				else if(delX[0] > Math.abs(delY[0]) * 2.0)
					return SWIPE_1_RIGHT;
			}
			//check for tap
			if(finalT - initialT < LONGPRESS_TIMEOUT && (delX[0] * delX[0]) + (delY[0] * delY[0]) < mTouchSlopSquare) 
			{
				// Reached only when no swipe matched. The touch must be shorter than the
				// long-press timeout and the finger's squared offset must stay under
				// mTouchSlopSquare; an offset of (5, 6) gives 61, which is under the default 64.
				return TAP_1;
			}
		}
		// Swipe is tested first, then pinch, by comparing the distance between the two fingers at
		// the end with the distance at the start. More than 2x gives UNPINCH_2 and less than 0.5x
		// gives PINCH_2, so 100 growing to 210 unpinches. A tap then needs both fingers within the
		// slop.
		if(numFingers == 2)
		{
			//check for swipe
			if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
			{
				// Every finger must pass the same direction test, so fingers moving in different
				// directions match no swipe.
				if(-delY[0] > Math.abs(delX[0]) * 2.0 && -delY[1] > Math.abs(delX[1]) * 2.0)
					return SWIPE_2_UP;
				else if(delY[0] > Math.abs(delX[0]) * 2.0 && delY[1] > Math.abs(delX[1]) * 2.0)
					return SWIPE_2_DOWN;
				else if(-delX[0] > Math.abs(delY[0]) * 2.0 && -delX[1] > Math.abs(delY[1]) * 2.0)
					return SWIPE_2_LEFT;
				else if(delX[0] > Math.abs(delY[0]) * 2.0 && delX[1] > Math.abs(delY[1]) * 2.0)
					return SWIPE_2_RIGHT;
			}
			//check for pinch
			if(finalFingDist(0,1) > initialFingDist(0,1) * 2.0)
				return UNPINCH_2;
			else if(finalFingDist(0,1) < initialFingDist(0,1) * 0.50)
				return PINCH_2;
			
			//check for tap
			if(finalT - initialT < LONGPRESS_TIMEOUT
					&& (delX[0] * delX[0]) + (delY[0] * delY[0]) < mTouchSlopSquare
					&& (delX[1] * delX[1]) + (delY[1] * delY[1]) < mTouchSlopSquare)
			{
				return TAP_2;
			}
		}
		// Three fingers compare all three pair distances with looser ratios, 1.75x to unpinch and
		// 0.66x to pinch, and every pair has to agree.
		if(numFingers == 3)
		{
			//check for swipe
			if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
			{
				if(-delY[0] > Math.abs(delX[0]) * 2.0 && -delY[1] > Math.abs(delX[1]) * 2.0 && -delY[2] > Math.abs(delX[2]) * 2.0)
					return SWIPE_3_UP;
				else if(delY[0] > Math.abs(delX[0]) * 2.0 && delY[1] > Math.abs(delX[1]) * 2.0 && delY[2] > Math.abs(delX[2]) * 2.0)
					return SWIPE_3_DOWN;
				else if(-delX[0] > Math.abs(delY[0]) * 2.0 && -delX[1] > Math.abs(delY[1]) * 2.0 && -delX[2] > Math.abs(delY[2]) * 2.0)
					return SWIPE_3_LEFT;
				else if(delX[0] > Math.abs(delY[0]) * 2.0 && delX[1] > Math.abs(delY[1]) * 2.0 && delX[2] > Math.abs(delY[2]) * 2.0)
					return SWIPE_3_RIGHT;
			}
			//check for pinch
			if(finalFingDist(0,1) > initialFingDist(0,1) * 1.75 && finalFingDist(1,2) > initialFingDist(1,2) * 1.75&& finalFingDist(2,0) > initialFingDist(2,0) * 1.75)
				return UNPINCH_3;
			else if(finalFingDist(0,1) < initialFingDist(0,1) * 0.66 && finalFingDist(1,2) < initialFingDist(1,2) * 0.66 && finalFingDist(2,0) < initialFingDist(2,0) * 0.66)
				return PINCH_3;
			//check for tap
			if(finalT - initialT < LONGPRESS_TIMEOUT
					&& (delX[0] * delX[0]) + (delY[0] * delY[0]) < mTouchSlopSquare
					&& (delX[1] * delX[1]) + (delY[1] * delY[1]) < mTouchSlopSquare
					&& (delX[2] * delX[2]) + (delY[2] * delY[2]) < mTouchSlopSquare)
			{
				return TAP_3;
			}
		}
		// Four fingers compare only the consecutive index pairs 0-1, 1-2, 2-3 and 3-0, not 0-2 or
		// 1-3, with ratios of 1.5x and 0.8x.
		if(numFingers == 4)
		{
			//check for swipe
			if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
			{
				if(-delY[0] > Math.abs(delX[0]) * 2.0 && -delY[1] > Math.abs(delX[1]) * 2.0 && -delY[2] > Math.abs(delX[2]) * 2.0 && -delY[3] > Math.abs(delX[3]) * 2.0)
					return SWIPE_4_UP;
				else if(delY[0] > Math.abs(delX[0]) * 2.0 && delY[1] > Math.abs(delX[1]) * 2.0 && delY[2] > Math.abs(delX[2]) * 2.0 && delY[3] > Math.abs(delX[3]) * 2.0)
					return SWIPE_4_DOWN;
				else if(-delX[0] > Math.abs(delY[0]) * 2.0 && -delX[1] > Math.abs(delY[1]) * 2.0 && -delX[2] > Math.abs(delY[2]) * 2.0 && -delX[3] > Math.abs(delY[3]) * 2.0)
					return SWIPE_4_LEFT;
				else if(delX[0] > Math.abs(delY[0]) * 2.0 && delX[1] > Math.abs(delY[1]) * 2.0 && delX[2] > Math.abs(delY[2]) * 2.0 && delX[3] > Math.abs(delY[3]) * 2.0)
					return SWIPE_4_RIGHT;
			}
			//check for pinch
			if(finalFingDist(0, 1) > initialFingDist(0, 1) * 1.5 && finalFingDist(1, 2) > initialFingDist(1, 2) * 1.5 && finalFingDist(2, 3) > initialFingDist(2, 3) * 1.5&& finalFingDist(3, 0) > initialFingDist(3, 0) * 1.5)
				return UNPINCH_4;
			else if(finalFingDist(0, 1) < initialFingDist(0, 1) * 0.8 && finalFingDist(1, 2) < initialFingDist(1, 2) * 0.8 && finalFingDist(2, 3) < initialFingDist(2, 3) * 0.8 && finalFingDist(3, 0) < initialFingDist(3, 0) * 0.8)
				return PINCH_4;
			//check for tap
			if(finalT - initialT < LONGPRESS_TIMEOUT
					&& (delX[0] * delX[0]) + (delY[0] * delY[0]) < mTouchSlopSquare
					&& (delX[1] * delX[1]) + (delY[1] * delY[1]) < mTouchSlopSquare
					&& (delX[2] * delX[2]) + (delY[2] * delY[2]) < mTouchSlopSquare
					&& (delX[3] * delX[3]) + (delY[3] * delY[3]) < mTouchSlopSquare)
			{
				return TAP_4;
			}
		}
		return 0;
	}
	
	/**
	 * Runs the same diagonal and swipe tests as calcGesture, with no pinch or tap test, behind the
	 * isSkipNextMoveEvent guard. It is only called while mGestureType is 0, so the guard comes
	 * down to requiring that one focal offset reach the swipe distance.
	 */
	private int calcOnGoingGesture()
	{
		if(!isSkipNextMoveEvent(mGestureType))
		{
			if(isHandleMoveDiagonal())
			{
				//check for ongoing diagonal move
				if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
				{
					switch(numFingers)
					{
						case 1: return MOVE_1;
						case 2: return MOVE_2;
						case 3: return MOVE_3;
						case 4: return MOVE_4;
					}
				}
			}
			if(numFingers == 1)
			{
				//check for ongoing swipe
				if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
				{
					if(-delY[0] > Math.abs(delX[0]) * 2.0)
						return SWIPE_1_UP;
					else if(delY[0] > Math.abs(delX[0]) * 2.0)
						return SWIPE_1_DOWN;
					else if(-delX[0] > Math.abs(delY[0]) * 2.0)
						return SWIPE_1_LEFT;
					else if(delX[0] > Math.abs(delY[0]) * 2.0)
						return SWIPE_1_RIGHT;
				}
			}
			if(numFingers == 2)
			{
				//check for ongoing swipe
				if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
				{
					if(-delY[0] > Math.abs(delX[0]) * 2.0 && -delY[1] > Math.abs(delX[1]) * 2.0)
						return SWIPE_2_UP;
					else if(delY[0] > Math.abs(delX[0]) * 2.0 && delY[1] > Math.abs(delX[1]) * 2.0)
						return SWIPE_2_DOWN;
					else if(-delX[0] > Math.abs(delY[0]) * 2.0 && -delX[1] > Math.abs(delY[1]) * 2.0)
						return SWIPE_2_LEFT;
					else if(delX[0] > Math.abs(delY[0]) * 2.0 && delX[1] > Math.abs(delY[1]) * 2.0)
						return SWIPE_2_RIGHT;
				}
			}
			if(numFingers == 3)
			{
				//check for ongoing swipe
				if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
				{
					if(-delY[0] > Math.abs(delX[0]) * 2.0 && -delY[1] > Math.abs(delX[1]) * 2.0 && -delY[2] > Math.abs(delX[2]) * 2.0)
						return SWIPE_3_UP;
					else if(delY[0] > Math.abs(delX[0]) * 2.0 && delY[1] > Math.abs(delX[1]) * 2.0 && delY[2] > Math.abs(delX[2]) * 2.0)
						return SWIPE_3_DOWN;
					else if(-delX[0] > Math.abs(delY[0]) * 2.0 && -delX[1] > Math.abs(delY[1]) * 2.0 && -delX[2] > Math.abs(delY[2]) * 2.0)
						return SWIPE_3_LEFT;
					else if(delX[0] > Math.abs(delY[0]) * 2.0 && delX[1] > Math.abs(delY[1]) * 2.0 && delX[2] > Math.abs(delY[2]) * 2.0)
						return SWIPE_3_RIGHT;
				}
			}
			if(numFingers == 4)
			{
				//check for ongoing swipe
				if(isValidSwipeDistance(delFocalX) || isValidSwipeDistance(delFocalY))
				{
					if(-delY[0] > Math.abs(delX[0]) * 2.0 && -delY[1] > Math.abs(delX[1]) * 2.0 && -delY[2] > Math.abs(delX[2]) * 2.0 && -delY[3] > Math.abs(delX[3]) * 2.0)
						return SWIPE_4_UP;
					else if(delY[0] > Math.abs(delX[0]) * 2.0 && delY[1] > Math.abs(delX[1]) * 2.0 && delY[2] > Math.abs(delX[2]) * 2.0 && delY[3] > Math.abs(delX[3]) * 2.0)
						return SWIPE_4_DOWN;
					else if(-delX[0] > Math.abs(delY[0]) * 2.0 && -delX[1] > Math.abs(delY[1]) * 2.0 && -delX[2] > Math.abs(delY[2]) * 2.0 && -delX[3] > Math.abs(delY[3]) * 2.0)
						return SWIPE_4_LEFT;
					else if(delX[0] > Math.abs(delY[0]) * 2.0 && delX[1] > Math.abs(delY[1]) * 2.0 && delX[2] > Math.abs(delY[2]) * 2.0 && delX[3] > Math.abs(delY[3]) * 2.0)
						return SWIPE_4_RIGHT;
				}
			}
		}
		return 0;
	}

	/**
	 * Euclidean distance between two fingers' start points. finalFingDist does the same on the
	 * positions stored by getGesture, so the pinch ratios compare the end against the start.
	 */
	private double initialFingDist(int fingNum1, int fingNum2)
	{
		double result = Math.sqrt(Math.pow(initialX[fingNum1] - initialX[fingNum2], 2) + Math.pow(initialY[fingNum1] - initialY[fingNum2], 2));
		return result;
	}
	
	private double finalFingDist(int fingNum1, int fingNum2)
	{
		return Math.sqrt(Math.pow(finalX[fingNum1] - finalX[fingNum2], 2) + Math.pow(finalY[fingNum1] - finalY[fingNum2], 2));
	}

	/**
	 * Squares the density-scaled touch slop so tap tests can compare squared offsets; a slop of 16
	 * gives 256.
	 */
	private void init(Context context)
	{
		mIsLongpressEnabled = true;

		int touchSlop;

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		mTouchSlopSquare = touchSlop * touchSlop;
	}

	/**
	 * Decides whether an event is too small a step for the given code. Horizontal swipes check
	 * only the X focal offset and vertical swipes only the Y offset. No code, or a diagonal move,
	 * needs either axis to reach the swipe distance. Pinch, tap and any other code always skip.
	 */
	private boolean isSkipNextMoveEvent(int gestureType) {
		boolean skip = false;
		if (isSwipeHorizontalGesture(gestureType)) {
			skip |= !isValidSwipeDistance(delFocalX);
		} else if (isSwipeVerticalGesture(gestureType)) {
			skip |= !isValidSwipeDistance(delFocalY);
		} else if (isPinchGesture(gestureType)) {
			skip = true;
		} else if (gestureType == 0 || isSwipeDiagonalGesture(gestureType)) {
			skip |= !isValidSwipeDistance(delFocalX) && !isValidSwipeDistance(delFocalY);
		} else {
			skip = true;
		}
		return skip;
	}

	/**
	 * The absolute value is compared, so a left or up displacement counts the same as a right or
	 * down one, and the bound is inclusive.
	 */
	public boolean isValidSwipeDistance(double distance) {
		boolean result = false;
		result |= Math.abs(distance) >= mValidSwipeDistance;
		return result;
	}

	/**
	 * Takes effect at the next classification; a negative value behaves like 0, because absolute
	 * distances are compared.
	 */
	public void setValidSwipeDistance(double distance) {
		mValidSwipeDistance = distance;
	}

	/**
	 * These code sets let isSkipNextMoveEvent choose which focal axis a latched gesture has to
	 * move along.
	 */
	private boolean isSwipeHorizontalGesture(int gestureType) {
		boolean retValue = false;
		switch (gestureType) {
		case SWIPE_1_LEFT:
		case SWIPE_1_RIGHT:
		case SWIPE_2_LEFT:
		case SWIPE_2_RIGHT:
		case SWIPE_3_LEFT:
		case SWIPE_3_RIGHT:
		case SWIPE_4_LEFT:
		case SWIPE_4_RIGHT:
			retValue = true;
			break;
		}
		return retValue;
	}

	/**
	 * MOVE codes count as diagonal, so they advance when either axis moves far enough.
	 */
	private boolean isSwipeDiagonalGesture(int gestureType) {
		boolean retValue = false;
		switch (gestureType) {
		case MOVE_1:
		case MOVE_2:
		case MOVE_3:
		case MOVE_4:
			retValue = true;
			break;
		}
		return retValue;
	}

	private boolean isSwipeVerticalGesture(int gestureType) {
		boolean retValue = false;
		switch (gestureType) {
		case SWIPE_1_UP:
		case SWIPE_1_DOWN:
		case SWIPE_2_UP:
		case SWIPE_2_DOWN:
		case SWIPE_3_UP:
		case SWIPE_3_DOWN:
		case SWIPE_4_UP:
		case SWIPE_4_DOWN:
			retValue = true;
			break;
		}
		return retValue;
	}

	/**
	 * Pinch and unpinch codes for any finger count; isSkipNextMoveEvent always skips these.
	 */
	private boolean isPinchGesture(int gestureType) {
		boolean retValue = false;
		switch (gestureType) {
		case PINCH_2:
		case UNPINCH_2:
		case PINCH_3:
		case UNPINCH_3:
		case PINCH_4:
		case UNPINCH_4:
			retValue = true;
			break;
		}
		return retValue;
	}


	/**
	 * Mean of the first iFingers entries of each array, as floats. With iFingers of 0 the
	 * divisions give NaN.
	 */
	private PointF getFocalPoint(long[] iX, long[] iY, int iFingers) {
		float dX = 0;
		float dY = 0;
		for (int i = 0; i < iFingers; i++) {
			dX += (float) iX[i];
			dY += (float) iY[i];
		}
		return new PointF(dX / iFingers, dY / iFingers);
	}

	public boolean isHandleMoveDiagonal()
	{
		return isHandleMoveDiagonal;
	}
	public void setHandleMoveDiagonal(boolean isHandleMoveDiagonal)
	{
		this.isHandleMoveDiagonal = isHandleMoveDiagonal;
	}
}
