/*
 * A small view that strokes a close symbol, a circle with an X inside, sized from the view's
 * current width and height. The path is built in the constructor and rebuilt in onSizeChanged, so
 * it follows the real size. onDraw picks a stroke color for the current drawable state from the
 * tab_text_selector state list and draws the path with a 1 dp line.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zendatia.BUZZPlayer.R;

public class DrawCloseTabSpec  extends View{
	private Path m_DrawPath = null;
	private Paint circlePaint = new Paint();
	/**
	 * These start from the measured size at construction, which is still zero, so the first path
	 * is empty until onSizeChanged supplies real dimensions.
	 */
	private int mViewWidth=getMeasuredWidth();
    private int mViewHeight=getMeasuredHeight();
	private int circleCol,labelCol;
	private int mTintColor;
	protected ColorStateList mColorStateList;

	public DrawCloseTabSpec(Context context,AttributeSet attrs) {
		super(context, attrs);
		setupDrawPath();
		
		TypedArray a=context.getTheme().obtainStyledAttributes(
			    attrs,
			    R.styleable.DrawTabSpec,
			    0, 0);

			try {
			    // Indices 0 and 2 of the DrawTabSpec attributes hold the circle and label colors,
			    // which default to 0 when absent.
			    circleCol = a.getInteger(0, 0);
			    labelCol = a.getInteger(2, 0);
			    
			    mTintColor = R.drawable.tab_text_selector;
				ColorStateList colorStateList = getResources().getColorStateList(mTintColor);
				if(colorStateList == null) {
					colorStateList = ColorStateList.valueOf(mTintColor);
				}  
				mColorStateList = colorStateList;
			} finally {
			    a.recycle();
			}
	}

	// Builds a circle with a cross inside, centred in the view
	private void setupDrawPath() {
		Path myPath = new Path();;
        
		// For a 100 by 100 view the diameter is 90, giving the oval (5, 5, 95, 95); the strokes
		// run from (25, 25) to (75, 75) and from (25, 75) to (75, 25), with integer division for
		// the quarter values.
		float diametter = (float) (mViewWidth*0.9);
		
		RectF oval = new RectF();
        oval.set((mViewWidth - diametter) / 2, (mViewHeight - diametter) / 2, ((mViewWidth + diametter) / 2),
                 (mViewHeight + diametter) / 2 );				

		myPath.moveTo(mViewWidth/4, mViewHeight/2 - mViewWidth/4);
		myPath.lineTo(mViewWidth*3/4, mViewHeight/2 + mViewWidth/4);
		
		myPath.moveTo(mViewWidth/4, mViewHeight/2 + mViewWidth/4);
		myPath.lineTo(mViewWidth*3/4, mViewHeight/2 - mViewWidth/4);
		
		myPath.addOval(oval, Path.Direction.CW);
	
		m_DrawPath = myPath;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int[] drawableState = getDrawableState();

		ColorStateList colorStateList = mColorStateList;
		if( colorStateList != null) {
			int defaultcolor = getResources().getColor(R.color.white);

			// Falls back to white when no state entry matches; without a state list, the paint
			// keeps its previous color.
			int color = colorStateList.getColorForState(drawableState, defaultcolor);
				
			circlePaint.setColor(color);
		}
		
		//绘制圆穹
	    circlePaint.setStyle(Paint.Style.STROKE);
	    circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);	    
	    //获取屏幕密度
    	float density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
    	// A stroke of one density unit is 1 dp, for example 3 px at density 3.0.
    	circlePaint.setStrokeWidth(density);
	    
	    canvas.drawPath(m_DrawPath, circlePaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;	
		
		setupDrawPath();
	}
	
	/**
	 * gets circle color
	 * @return integer color
	 */
	public int getCircleColor(){
	    return circleCol;  
	}
	
	/**
	 * gets label color
	 * @return integer color
	 */
	public int getLabelColor(){
	    return labelCol;
	}
	
	
	/**
	 * sets the circle color
	 * @param newColor
	 * new circle color
	 */
	public void setCircleColor(int newColor){
	    //update the instance variable
		circleCol=newColor;
	    //redraw the view
	    invalidate();    
	    requestLayout();      
	}
	
	
	/**
	 * sets the label color
	 * @param newColor
	 * the new label color
	 */
	public void setLabelColor(int newColor){
	    //update the instance variable
	    labelCol=newColor;
	    //redraw the view
	    invalidate();    
	    requestLayout();
	}


}
