package com.zendatia.BUZZPlayer.gesture;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleFingerGesturesTest {

	private final List<String> mCalls = new ArrayList<String>();
	private SimpleFingerGestures mGestures;

	@Before
	public void setUp() {
		mGestures = new SimpleFingerGestures(RuntimeEnvironment.getApplication());
		mGestures.setOnFingerGestureListener(new SimpleFingerGestures.SimpleOnFingersGestureListener() {
			@Override
			public boolean onBeginMoveVertical(int fingers, PointF origin, double changed) {
				return mCalls.add("begin " + fingers + " " + changed);
			}

			@Override
			public boolean onMoveVertical(int fingers, PointF origin, double changed) {
				return mCalls.add("move " + fingers + " " + changed);
			}

			@Override
			public boolean onEndMoveVertical(int fingers, PointF origin, double changed) {
				return mCalls.add("end " + fingers + " " + changed);
			}

			@Override
			public boolean onPinch(int fingers, long duration) {
				return mCalls.add("pinch " + fingers);
			}
		});
	}

	/** Feeds one event whose pointers sit at the given x,y pairs. */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent ev = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		mGestures.onTouch(null, ev);
		ev.recycle();
	}

	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void twoFingersMovingDownAreAVerticalMove() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(SECOND_DOWN, 100, 100, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 150, 200, 150);
		touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
		touch(SECOND_UP, 100, 200, 200, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
		assertEquals(Arrays.asList("begin 2 50.0", "move 2 100.0", "end 2 100.0"), mCalls);
	}

	@Test
	public void twoFingersClosingInAreAPinch() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(SECOND_DOWN, 100, 100, 300, 100);
		touch(MotionEvent.ACTION_MOVE, 150, 100, 250, 100);
		touch(MotionEvent.ACTION_MOVE, 180, 100, 220, 100);
		touch(SECOND_UP, 180, 100, 220, 100);
		touch(MotionEvent.ACTION_UP, 180, 100);
		assertEquals(Arrays.asList("pinch 2"), mCalls);
	}
}
