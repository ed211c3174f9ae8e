/*
 * A custom action bar that arranges three inflated panels (left, title and right) as columns,
 * keeping the title centred when space allows. The setters only store bar items or flags and call
 * requestLayout. onMeasure then pushes the stored items into the child button views, measures each
 * panel, and saves the column widths in mLeftWidth, mRightWidth and mTitleWidth. onLayout places
 * each child by its LayoutParams position using those saved widths, so it relies on a measure pass
 * having run first. showPopupMore lists the title's blank-line-separated parts and reports the
 * chosen index through the title item's click listener.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zendatia.BUZZPlayer.R;

public class CustomActionBarView extends ViewGroup implements View.OnClickListener{

	private static final String TAG = "=================";
	/**
	 * Reused by onLayout for each child so no Rect is allocated during layout.
	 */
	private final Rect mTmpContainerRect = new Rect();
    private PopupMenu mPopupMore;
	
	protected BarButtonItem mLeftButtonItem = null;//the left content of action bar .
	protected BarButtonItem mBackButtonItem = null;//the back content of action bar .
	protected BarButtonItem mRightButtonItem = null;//the right content of action bar .
	protected BarButtonItemTitle mTitleButtonItem = null;//the title and subtile  content of action bar .
	/**
	 * When true and no left item is set, onMeasure puts the back button into the left panel.
	 */
	protected boolean mShowBackButton = false;

	private View mLeftPanel = null;
	private View mTitlePanel = null;
	private View mRightPanel = null;
	
	private CustomBarButtonView mBackBarButtonView;
	private CustomBarButtonView mLeftBarButtonView;
	private CustomBarButtonView mRightBarButtonView;
	private CustomBarButtonTitleView mTitleBarButtonView;
    
	/**
	 * The column widths are written by onMeasure and read by onLayout to position the left, middle
	 * and right children.
	 */
	private int mLeftWidth;
	private int mRightWidth;
	private int mTitleWidth;
	
	public CustomActionBarView(Context context) {
		super(context);
		initViews(context, null);
	}

	public CustomActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public CustomActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}
	
	@SuppressWarnings("deprecation")
	private void initViews(Context context, AttributeSet attrs ){
		// Inflating with this view as root attaches the panels as children, so it must come before
		// the findViewById lookups below.
		LayoutInflater.from(context).inflate(R.layout.custom_actionbar_view, this);
		mShowBackButton = false;
		Drawable backDrawable = getContext().getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha); 
		// The back item is created up front so setBackTitle and setBackClickListener have an item
		// to change.
		mBackButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Back), true, backDrawable, true, null);
		
		// The title item starts non-null with no text, so onMeasure shows the title panel even
		// before any title is set.
		mTitleButtonItem = new BarButtonItemTitle(null, null, null);
		
		mLeftPanel = findViewById(R.id.actionbar_leftPanel);
		mBackBarButtonView = (CustomBarButtonView) findViewById(R.id.actionbar_backPanel);
		mLeftBarButtonView = (CustomBarButtonView) findViewById(R.id.actionbar_leftButtonPanel);
		mTitlePanel = findViewById(R.id.actionbar_titlePanel);
		mTitleBarButtonView = (CustomBarButtonTitleView) findViewById(R.id.actionbar_titleView);
		mRightPanel = findViewById(R.id.actionbar_rightPanel);
		mRightBarButtonView = (CustomBarButtonView) findViewById(R.id.actionbar_rightButtonPanel);
		this.setBackgroundColor(getContext().getResources().getColor(R.color.theme_light));
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#shouldDelayChildPressedState()
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		// Returning false shows pressed state on children at once instead of waiting to tell a tap
		// from a scroll.
		return false;
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec,  int heightMeasureSpec) {
	    // Reset each pass, because onLayout reads these fields.
	    mLeftWidth = mRightWidth = mTitleWidth = 0;
 	    
	    int leftPanelWidth = 0;
	    int titlePanelWidth = 0;
	    int rightPanelWidth = 0;
	    
	    int backTitlePanelWidth = 0;
	    int backRealTitlePanelWidth = 0;

	    mRightBarButtonView.updateWithBarButtonItem(mRightButtonItem);
	    
	    if(mTitleButtonItem != null)
	    	mTitlePanel.setVisibility(View.VISIBLE);
	    else
	    	mTitlePanel.setVisibility(View.GONE);
	    // For the title view, a null item hides it (GONE), which matches the panel visibility set
	    // just above.
	    mTitleBarButtonView.updateWithBarButtonItem(mTitleButtonItem);

	    // A left item takes precedence over the back button: when both apply, the back view gets
	    // null and only the left item is shown.
	    if(mLeftButtonItem != null || mShowBackButton){
	    	mLeftPanel.setVisibility(View.VISIBLE);
	    	
	    	if(mLeftButtonItem != null){
	    		mLeftBarButtonView.updateWithBarButtonItem(mLeftButtonItem);
	    		mBackBarButtonView.updateWithBarButtonItem(null);
	    	}else{
	    		mLeftBarButtonView.updateWithBarButtonItem(null);
	    		mBackBarButtonView.updateWithBarButtonItem(mBackButtonItem);
	    		
	    	}
	    	
	    }else {
	    	mLeftPanel.setVisibility(View.GONE);
	    }
	    
	    // getDefaultSize uses the spec size for AT_MOST and EXACTLY, and the suggested minimum
	    // only for UNSPECIFIED.
	    final int actionbarWidth = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
	    final int actionbarHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

	    mLeftBarButtonView.setHeight(actionbarHeight);
	    mBackBarButtonView.setHeight(actionbarHeight);
	    mRightBarButtonView.setHeight(actionbarHeight);

        int childMaxWidth = actionbarWidth;
        // Panels are first measured AT_MOST the full bar width to learn their natural widths; they
        // are narrowed later if needed.
        int childMesureSpecWidth = MeasureSpec.makeMeasureSpec(childMaxWidth, MeasureSpec.AT_MOST);
        int childMesureSpecHeight = MeasureSpec.makeMeasureSpec(actionbarHeight, MeasureSpec.AT_MOST);
	    
        //first float the right and left panel , then set the inner element's width .

        //right panel.
	    if(mRightPanel.getVisibility() != GONE){
	    	// The right panel is measured first so rightPanelWidth is known when the back title is
	    	// chosen below.
	    	measureChildWithMargins(mRightPanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
	    	rightPanelWidth = getMeasuredWidthWithMargins(mRightPanel);
	    }
	    
	    //title panel.
	    if(mTitlePanel.getVisibility() != GONE){
	    	measureChildWithMargins(mTitlePanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
	    	titlePanelWidth = getMeasuredWidthWithMargins(mTitlePanel);
	    }
	    
	    //left panel.
	    //if mBackBarButtonView shown, when the left panel's width not enough, we need to judge the visibility of the mBackBarButtonView's title.
	    if(mLeftPanel.getVisibility() != GONE){
		    // The left panel is measured three times: with the back item's real title, with the
		    // localized "Back" text, and with the back view hidden. The widest text that still
		    // keeps the title centred is kept; otherwise only the icon is shown.
		    if(mBackBarButtonView.getVisibility() != GONE){
		    	CharSequence realTitle = mBackButtonItem.mTitle;
		    	mBackBarButtonView.setTitle(realTitle);//real title
		    	measureChildWithMargins(mLeftPanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
		    	backRealTitlePanelWidth = getMeasuredWidthWithMargins(mLeftPanel);
		    	
		    	mBackBarButtonView.setTitle(CommonUtility.getLocalizedString(R.string.Back));//back title
		    	measureChildWithMargins(mLeftPanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
		    	backTitlePanelWidth = getMeasuredWidthWithMargins(mLeftPanel);
		    	
		    	mBackBarButtonView.setVisibility(View.GONE);//no back button
		    	measureChildWithMargins(mLeftPanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
		    	leftPanelWidth = getMeasuredWidthWithMargins(mLeftPanel);
		    	
		    	int maxBackRight = Math.max(backRealTitlePanelWidth, rightPanelWidth);
		    	// Each side is doubled because a centred title needs equal room on both sides.
		    	// Example: bar 400, title 200, right 60, real-title panel 120: 120+120+200=440 is
		    	// not below 400, so the real title is rejected.
		    	if (maxBackRight + maxBackRight + titlePanelWidth < actionbarWidth) {
		    		mBackBarButtonView.setVisibility(View.VISIBLE);
		    		mBackBarButtonView.setTitle(realTitle);
		    	} else {
		    		int maxBackTitleRight = Math.max(backTitlePanelWidth, rightPanelWidth);
		    		// Continuing the example: if the "Back" panel is 90, then 90<120 and
		    		// 90+90+200=380<400, so "Back" is shown. If both tests fail, the title is set
		    		// to null and only the icon remains.
		    		if (backTitlePanelWidth < backRealTitlePanelWidth && 
		    				maxBackTitleRight + maxBackTitleRight + titlePanelWidth < actionbarWidth) {
			    		mBackBarButtonView.setVisibility(View.VISIBLE);
			    		mBackBarButtonView.setTitle(CommonUtility.getLocalizedString(R.string.Back));
		    		} else {
		    			mBackBarButtonView.setVisibility(View.VISIBLE);
		    			mBackBarButtonView.setTitle(null);
		    		}
		    	}
		    }
		    
	    	// Re-measured in the final chosen state so the left panel's measured size matches what
	    	// is shown.
	    	measureChildWithMargins(mLeftPanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
	    	leftPanelWidth = getMeasuredWidthWithMargins(mLeftPanel);
	    }
	    
	    
	    //second set the inner element's width.
	    //set the width of left and right panel .
		if (actionbarWidth < 2 * Math.max(leftPanelWidth, rightPanelWidth) + titlePanelWidth) {
			mLeftWidth = leftPanelWidth;
			mRightWidth = rightPanelWidth;
		} else {
			mLeftWidth = Math.max(leftPanelWidth, rightPanelWidth);
			mRightWidth = mLeftWidth;
		}
	    
		//set the width of inner element in title panel .
		mTitleWidth = actionbarWidth - mLeftWidth - mRightWidth;
		// A title wider than the space left is measured again, capped at that space.
		if(mTitleWidth < titlePanelWidth && mTitlePanel.getVisibility() != GONE ){
			childMesureSpecWidth = MeasureSpec.makeMeasureSpec(mTitleWidth, MeasureSpec.AT_MOST);
		    measureChildWithMargins(mTitlePanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
			
		}
	    
		//shrink the side panels if they don't fit.
		if (mLeftWidth < leftPanelWidth && mLeftPanel.getVisibility() != GONE) {
			childMesureSpecWidth = MeasureSpec.makeMeasureSpec(mLeftWidth, MeasureSpec.AT_MOST);
			measureChildWithMargins(mLeftPanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
		}
		
		if (mRightWidth < rightPanelWidth && mRightPanel.getVisibility() != GONE) {
			childMesureSpecWidth = MeasureSpec.makeMeasureSpec(mRightWidth, MeasureSpec.AT_MOST);
			measureChildWithMargins(mRightPanel, childMesureSpecWidth, 0,childMesureSpecHeight, 0);
		}
		
	    setMeasuredDimension(actionbarWidth, actionbarHeight);
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom) {
		// Left children stack from the left padding and each gets the full mLeftWidth. Right
		// children stack from the right edge inward by measured width. Middle children span the
		// gap between the side columns. Every child fills the padded height minus its vertical
		// margins.
		final int count = getChildCount();
		
		int leftPos = getPaddingLeft();
		int rightPos = right - left - getPaddingRight();
		
		int middleLeft = leftPos + mLeftWidth;
		int middleRight = rightPos - mRightWidth;
		
		int parentTop = getPaddingTop();
		int parentBottom = bottom - top - getPaddingBottom();
		
		for(int i = 0; i < count; i++){
			final View child = getChildAt(i);
			if(child.getVisibility() != GONE){
				final LayoutParams lp = (LayoutParams)child.getLayoutParams();
				
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();
				
				if (lp.position == LayoutParams.POSITION_LEFT) {
					mTmpContainerRect.left = leftPos + lp.leftMargin;
					// The right edge comes from mLeftWidth rather than the child's measured width,
					// so a left child is stretched to the full column.
					mTmpContainerRect.right = leftPos + mLeftWidth - lp.rightMargin;
					leftPos = mTmpContainerRect.right;
				} else if (lp.position == LayoutParams.POSITION_RIGHT) {
					mTmpContainerRect.right = rightPos - lp.rightMargin;
					mTmpContainerRect.left = rightPos - width - lp.leftMargin;
					rightPos = mTmpContainerRect.left;
				} else {
					// The middle bounds are fixed and do not advance, so several middle children
					// would occupy the same space.
					mTmpContainerRect.left = middleLeft + lp.leftMargin;
					mTmpContainerRect.right = middleRight - lp.rightMargin;
				}
				
				 mTmpContainerRect.top = parentTop + lp.topMargin;
				 mTmpContainerRect.bottom = parentBottom - lp.bottomMargin;
				 
				 child.layout(mTmpContainerRect.left, mTmpContainerRect.top,
						 mTmpContainerRect.right, mTmpContainerRect.bottom);
			}
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		TypedValue tv = new TypedValue();
		// This 48 is a raw pixel fallback, used only when the theme does not resolve
		// actionBarSize.
		int minHeight = 48;
		if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			minHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		
		ViewGroup.LayoutParams lp =  this.getLayoutParams();
        // The bar's own height is reset to the theme's action bar size, for example after a
        // rotation changes that dimension.
        lp.height = minHeight;
        this.setLayoutParams(lp);
        
		this.requestLayout();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used when children are inflated from XML, so the position and gravity attributes are
        // read here.
        return new LayoutParams(getContext(), attrs);
    }

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other parameter types fail this check and are converted through
        // generateLayoutParams(ViewGroup.LayoutParams), which keeps the casts in onLayout and in
        // the margin helpers valid.
        return p instanceof LayoutParams;
	}
	
	/**
	 * position selects the column in onLayout: POSITION_LEFT and POSITION_RIGHT map to the side
	 * columns, and any other value falls to the middle branch.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public static int POSITION_MIDDLE = 0;
		public static int POSITION_LEFT = 1;
		public static int POSITION_RIGHT = 2;
		
		public int gravity = Gravity.TOP | Gravity.START;
		/** Layout information for the action bar */
		public int position = POSITION_MIDDLE;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			final TypedArray a = c.obtainStyledAttributes(attrs,
                    R.styleable.CustomLayoutLP);
			
			// Indices 0 and 1 are read by position within R.styleable.CustomLayoutLP, so they
			// depend on the order in which that styleable declares its attributes.
			gravity = a.getInt(0, gravity);
			position = a.getInt(1, position);
			
			// The TypedArray is returned to the pool after its values are copied.
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
    }

    /**
	 * call back when user click the view.
	 * shows a toast describing the clicked view.
	 */
	@Override
	public void onClick(View v) {
		CommonUtility.ToastString("click view: v" + v.toString() );
	}
	
	/**
	 * Layout the given view within the CustomActionBarView at the given
	 * position.
	 * 
	 * @param view
	 *            View to lay out
	 * @param left
	 *            Left edge at which to place the view
	 * @param top
	 *            Top edge at which to place the view
	 * @param width
	 *            Width to give the view
	 * @param height
	 *            Height to give the view
	 */
	@SuppressWarnings("unused")
	private void layoutView(View view, int left, int top, int width, int height) {
		final MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		
		left += lp.leftMargin;
		top += lp.topMargin;
		view.layout(left, top, left + width, top + height);
	}
	
	private int getWidthWithMargins(View child) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		// Uses the laid-out width, unlike getMeasuredWidthWithMargins, so it is only meaningful
		// after layout.
		return child.getWidth() + lp.leftMargin + lp.rightMargin;
	}
	
	private int getHeightWithMargins(View child) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
	}
	private int getMeasuredWidthWithMargins(View child) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		// onMeasure uses this to compare panel widths including their margins against the bar
		// width.
		return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
	}
	
	private int getMeasuredHeightWithMargins(View child) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
	}
	
	/**
	 * The item is only drawn once the requested measure pass calls updateWithBarButtonItem with
	 * it.
	 */
	public void setLeftBarButtonItem(BarButtonItem barButtonItem ) {
		try
		{
			mLeftButtonItem = barButtonItem;
			requestLayout();
		}catch(Exception e){
			
		}
    }
    
    public void setRightBarButtonItem(BarButtonItem barButtonItem ) {
    	try {
    		mRightButtonItem = barButtonItem;
			requestLayout();
    	} catch(Exception e) {}
	}
	
    /**
     * A null title clears the text but keeps the item, so the title panel stays visible. A
     * non-null title creates the item if it is missing.
     */
    public void setTitle(String title) {
    	try {
    		if (title == null) {
    			if (mTitleButtonItem != null) {
    				mTitleButtonItem.mTitle = title;
    			}
    		} else {
    			if (mTitleButtonItem == null) {
    				mTitleButtonItem = new BarButtonItemTitle(title, null, this);
    			} else { 
    				mTitleButtonItem.mTitle = title;	
    			}
    		}
			requestLayout();
		} catch(Exception e) {}
	}
    
    /**
     * Same as setTitle(String), and also sets the flag that adds the overflow icon beside the
     * title.
     */
    public void setTitle(String title, boolean showMore) {
    	try {
    		if (title == null) {
    			if (mTitleButtonItem != null) {
    				mTitleButtonItem.mTitle = title;
    			}
    		} else {
    			if (mTitleButtonItem == null) {
    				mTitleButtonItem = new BarButtonItemTitle(title, null, this);
    			} else {
    				mTitleButtonItem.mTitle = title;	
    			}
    		}
    		mTitleButtonItem.mShowTitleMore = showMore;
			requestLayout();
		} catch(Exception e) {}
	}
    
    /**
     * Creates an empty title item if needed so the flag has a place to live.
     */
    public void setShowTitleMore(boolean showMore) {
    	try {
    		if (mTitleButtonItem == null) {
    			mTitleButtonItem = new BarButtonItemTitle(null, null, this);
    		} 
    		mTitleButtonItem.mShowTitleMore = showMore;
			requestLayout();
		} catch(Exception e) {}
    }
    
    /**
     * Mirrors setTitle for the subtitle: null clears the text, and non-null creates the item when
     * absent.
     */
    public void setSubtitle(String title) {
    	try {
    		if (title == null) {
    			if (mTitleButtonItem != null) {
    				mTitleButtonItem.mSubtitle = title;
    			}
    		} else {
    			if (mTitleButtonItem == null) {
    				mTitleButtonItem = new BarButtonItemTitle(null, title, this);
    			} else {
    				mTitleButtonItem.mSubtitle = title;
    			}
    		}
			requestLayout();
		} catch(Exception e) {}
	}
    
    public void setSubtitle(String title, boolean showMore) {
    	try {
    		if (title == null) {
    			if (mTitleButtonItem != null) {
    				mTitleButtonItem.mSubtitle = title;
    			}
    		} else {
    			if (mTitleButtonItem == null) {
    				mTitleButtonItem = new BarButtonItemTitle(null, title, this);
    			} else {
    				mTitleButtonItem.mSubtitle = title;
    			}
    		}
    		mTitleButtonItem.mShowSubTitleMore = showMore;
			requestLayout();
		} catch(Exception e) {}
	}
    
    public void setShowSubTitleMore(boolean showMore) {
    	try {
    		if (mTitleButtonItem == null) {
    			mTitleButtonItem = new BarButtonItemTitle(null, null, this);
    		}
    		mTitleButtonItem.mShowSubTitleMore = showMore;
			requestLayout();
		} catch(Exception e) {}
    }
    
    /**
     * The layout pass falls back to "Back" or to no text if this title leaves too little room for
     * the centred title.
     */
    public void setBackTitle(String title) {
    	try {
			mBackButtonItem.mTitle = title;
			requestLayout();
		} catch(Exception e) {}
	}
    
    /**
     * No layout is requested here; the item's listener is stored for the back view to use.
     */
    public void setBackClickListener(OnClickListener onClickListener) {
    	try {
			mBackButtonItem.mClickListener = onClickListener;
		} catch(Exception e) {}
	}
    
    /**
     * This listener also receives popup selections from showPopupMore, with the chosen index
     * stored as the view's tag.
     */
    public void setTitleClickListener(OnClickListener onClickListener) {
    	try {
			mTitleButtonItem.mClickListener = onClickListener;
		} catch(Exception e) { e.printStackTrace(); }
	}
    
    /**
     * Only takes effect while no left item is set, because onMeasure gives the left item
     * precedence.
     */
    public void showBackButton(boolean show) {
    	try {
    		mShowBackButton = show;
			requestLayout();
		} catch(Exception e) {}
    }
	
	private void onClickTitleView(){
		// The popup is offered only when the title or the subtitle is flagged to show "more".
		if (mTitleButtonItem.mShowTitleMore || mTitleButtonItem.mShowSubTitleMore) {
			this.showPopupMore();
		}
	}
	
	private void showPopupMore() {
		if (mTitleButtonItem != null && mTitleButtonItem.mTitle != null) {
			if (mPopupMore == null) {
				mPopupMore = new PopupMenu(this.getContext(), mTitleBarButtonView);
			}
			
			mPopupMore.getMenu().clear();
			// Entries are separated by a blank line; for example, "A\n\nB" yields the two menu
			// items A and B.
			String[] titlesList = mTitleButtonItem.mTitle.split("\n\n");
			int idx;
			for (idx = 0; idx < titlesList.length; idx++) {
				// Every item uses id 0 and its index as the order, so the click handler recovers
				// the index with getOrder.
				mPopupMore.getMenu().add(0, 0, idx, titlesList[idx]);
				mPopupMore.getMenu().getItem(idx).setEnabled(true);
			}
		}
		
        mPopupMore.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	int index = item.getOrder();

            	if (mTitleButtonItem.mClickListener != null) {
            		// The index is stored as the view's tag before the listener is called, so the
            		// listener can read it with getTag.
            		mTitleBarButtonView.setTag(Integer.valueOf(index));
            		mTitleButtonItem.mClickListener.onClick(mTitleBarButtonView);
            	}
                return true;
            }
        });
        
        mPopupMore.setOnDismissListener(new PopupMenu.OnDismissListener() {
            public void onDismiss(PopupMenu menu) {
            }
        });
        mPopupMore.show();
	}
}
