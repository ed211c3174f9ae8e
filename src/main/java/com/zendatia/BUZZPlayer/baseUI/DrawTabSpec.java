package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendatia.BUZZPlayer.R;

/**
 * Draws a tab shape: a fill in circleCol, then a theme_light outline over it.
 */
public class DrawTabSpec extends LinearLayout {
	/**
	 * This is in dp and is scaled by screen density when the path is built.
	 */
	float radius = 15;
	private Path mPath = null;
	private Paint circlePaint = new Paint();
	private int mViewWidth=getMeasuredWidth();
    private int mViewHeight=getMeasuredHeight();
	private String circleText;
	private int circleCol,labelCol;
	 
	public DrawTabSpec(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setupDrawPath();
		
		TypedArray a=context.getTheme().obtainStyledAttributes(
			    attrs,
			    R.styleable.DrawTabSpec,
			    0, 0);

			try {
			    circleText = a.getString(1);
			    // Both colours come from resources. Only the label text is read from the
			    // attributes, at index 1.
			    circleCol = getResources().getColor(R.color.theme_light);
			    labelCol = getResources().getColor(R.color.white);
			} finally {
			    a.recycle();
			}
	}

	// Builds a tab outline with rounded bottom corners, open at the top
	private void setupDrawPath() {
		// At density 2.0, corradius = 15*2 = 30 px. The sides then sit 15 px in from each edge.
		float corradius = radius*getContext().getApplicationContext().getResources().getDisplayMetrics().density;
		int offset = 0;
		Path myPath = new Path();;
		// The path runs from top-left, curves in, goes down the left side, rounds the bottom-left,
		// crosses the bottom, rounds the bottom-right, goes up the right side, and curves out to
		// top-right. It returns to the start along the top.
		myPath.moveTo( offset,0);
		myPath.quadTo(offset + corradius/2, 0, offset + corradius/2, corradius/2);
		myPath.lineTo(offset + corradius/2, mViewHeight - corradius/2);
		myPath.quadTo(offset + corradius/2, mViewHeight, offset + corradius, mViewHeight);
		myPath.lineTo(mViewWidth + offset - corradius, mViewHeight);
		myPath.quadTo(mViewWidth + offset - corradius/2, mViewHeight, mViewWidth + offset - corradius/2, mViewHeight - corradius/2);
		myPath.lineTo(mViewWidth + offset - corradius/2, corradius/2);
		myPath.quadTo(mViewWidth + offset - corradius/2, 0, mViewWidth + offset, 0);
		myPath.lineTo(offset, 0);
	
		mPath = myPath;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    //绘制圆穹
	    circlePaint.setStyle(Paint.Style.FILL);
	    circlePaint.setAntiAlias(true);//光滑	  
	    circlePaint.setColor(circleCol);
	    circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    canvas.drawPath(mPath, circlePaint);
	    
	    // The outline is drawn after the fill so it lies on top. Its 2 px stroke is not
	    // density-scaled.
	    circlePaint.setColor(getResources().getColor(R.color.theme_light));
	    circlePaint.setStyle(Paint.Style.STROKE);
	    circlePaint.setStrokeWidth(2);
	    canvas.drawPath(mPath, circlePaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		// The shape height is 4dp less than the view. For h = 100 at density 2.0, this gives 100 -
		// 8 = 92.
		mViewHeight = (int) (h-4*getContext().getApplicationContext().getResources().getDisplayMetrics().density);;	
		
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
	 * gets label text
	 * @return label text
	 */
	public String getLabelText(){
	    return circleText;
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
	
	/**
	 * sets the label text
	 * @param newLabel
	 * the new label text
	 */
	public void setLabelText(String newLabel){
	    //update the instance variable
		circleText=newLabel;
	    //redraw the view
	    invalidate();    
	    requestLayout();
	}

}
