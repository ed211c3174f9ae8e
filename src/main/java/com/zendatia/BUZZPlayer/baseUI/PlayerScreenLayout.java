/*
 * A RelativeLayout that, once size adjustment is allowed, takes over where its children go. Every
 * child is measured against the stored surface width and height, clipped to the stored bounds on
 * API 18 and later, and placed at the stored X/Y offset. The layout itself keeps the size its
 * parent offers. With adjustment off it behaves as a plain RelativeLayout, and the setters only
 * store values that are read at the next measure and layout pass.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class PlayerScreenLayout extends RelativeLayout {

	private Boolean mAdjustSize = false;
	private Rect mSurfaceClipBounds = new Rect();
    private int mSurfaceDisplayX = 0;
    private int mSurfaceDisplayY = 0;
    private int mSurfaceDisplayW = 0;
    private int mSurfaceDisplayH = 0;
    
	public PlayerScreenLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mAdjustSize) {
			// The layout's own size comes from the parent's specs through getDefaultSize, not from
			// the children, so a small surface does not shrink the container.
			float width = getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
			float height = getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
			int childMesureSpecWidth = MeasureSpec.makeMeasureSpec(getSurfaceDisplayW(), MeasureSpec.EXACTLY);
			int childMesureSpecHeight = MeasureSpec.makeMeasureSpec(getSurfaceDisplayH(), MeasureSpec.EXACTLY);
			
			int childCount = getChildCount();
			for (int idx = 0; idx < childCount; idx++) {
				View childView = getChildAt(idx);
				// setClipBounds exists only from API 18, so older devices get no clipping.
				if (Build.VERSION.SDK_INT >= 18) {
					childView.setClipBounds(this.getSurfaceClipBounds());
				}
				// The surface size is the parent spec handed to each child; for example, W=640 and
				// H=360 give a match_parent child with no margins or padding exactly 640 by 360.
				measureChildWithMargins(childView, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
			}
			this.setMeasuredDimension((int)width, (int)height);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		if (!mAdjustSize) {
			super.onLayout(changed, left, top, right, bottom);
		}
		else {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = getChildAt(i);
				// All children share one rectangle: with X=10, Y=20, W=640 and H=360 each one is
				// laid out at (10, 20, 650, 380), and RelativeLayout's own positioning rules are
				// not used.
				int width = getSurfaceDisplayW();
				int height = getSurfaceDisplayH();
				int leftPos = getSurfaceDisplayX();
				int topPos = getSurfaceDisplayY();
				int rightPos = leftPos + width;
				int bottomPos = topPos + height;
				childView.layout(leftPos, topPos, rightPos, bottomPos);
			}
		}
		
	}
	
	public void setAllowAdjustSize(Boolean allow) {
		mAdjustSize = allow;
	}
	
	public Rect getSurfaceClipBounds() {
		return mSurfaceClipBounds;
	}

	public void setSurfaceClipBounds(Rect mSurfaceClipBounds) {
		// Stores the caller's Rect itself, so later changes to that Rect are picked up at the next
		// measure.
		this.mSurfaceClipBounds = mSurfaceClipBounds;
	}
	
	public int getSurfaceDisplayX() {
		return mSurfaceDisplayX;
	}

	public void setSurfaceDisplayX(int mSurfaceDisplayX) {
		this.mSurfaceDisplayX = mSurfaceDisplayX;
	}

	public int getSurfaceDisplayY() {
		return mSurfaceDisplayY;
	}

	public void setSurfaceDisplayY(int mSurfaceDisplayY) {
		this.mSurfaceDisplayY = mSurfaceDisplayY;
	}

	public int getSurfaceDisplayW() {
		return mSurfaceDisplayW;
	}

	public void setSurfaceDisplayW(int mSurfaceDisplayW) {
		this.mSurfaceDisplayW = mSurfaceDisplayW;
	}

	public int getSurfaceDisplayH() {
		return mSurfaceDisplayH;
	}

	public void setSurfaceDisplayH(int mSurfaceDisplayH) {
		this.mSurfaceDisplayH = mSurfaceDisplayH;
	}

}
