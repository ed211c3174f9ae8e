/*
 * Shows a content fragment inside a popover layout that has an outer backdrop and an inner panel,
 * with optional left and right toolbar buttons. A tap on the outer backdrop calls
 * mOnClickDismissListener, and taps on the inner panel are consumed so they never dismiss. The
 * toolbar is set up in onViewCreated from the public listener fields, so callers must assign those
 * fields before the view is created. After that, the update methods change the stored
 * BarButtonItem objects and pass them back to the base setters. onDestroy drops all listener and
 * item references.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zendatia.BUZZPlayer.R;

public class PopoverFragment extends NavigationFragment {
	/**
	 * If either listener is non-null when onViewCreated runs, the toolbar is shown with both
	 * buttons, and a side whose listener is null gets a placeholder button with no click listener.
	 */
	public View.OnClickListener mLeftToolbarButtonOnclickListerner = null;
	public View.OnClickListener mRightToolbarButtonOnclickListerner = null;
	public View.OnClickListener mOnClickDismissListener = null;
	
    /**
     * Stored so the update methods change the same item that was already handed to the base; the
     * default constructor titles them with the NewFolder and DownloadFileHere strings.
     */
    protected BarButtonItem mLeftToolbarButtonItem = null;
    protected BarButtonItem mRightToolbarButtonItem = null;

    /**
     * When true, onViewCreated moves the custom action bar down by the status bar height.
     */
    public Boolean mIsShiftNavigationBar = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public PopoverFragment() {
        mLeftToolbarButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.NewFolder), true, null, false, null);
        mRightToolbarButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.DownloadFileHere), true, null, false, null);
    }
    
    /**
     * Calls the default constructor first so both toolbar items exist before the base fields for
     * the root fragment and popover layout are set.
     */
    public PopoverFragment(BaseFragment rootFragment) {
    	this();
    	mRootFragment = rootFragment;
    	mLayoutId = R.layout.popover_fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
    	View viewOuter = v.findViewById(R.id.popover_background_outer);
    	if (viewOuter != null){
    		// Returning false leaves the touch unconsumed, so the view's click handling still
    		// runs.
    		viewOuter.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
    		
    		viewOuter.setFocusable(false);
    		viewOuter.setClickable(true);
    		viewOuter.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (mOnClickDismissListener != null){
						mOnClickDismissListener.onClick(v);
					}
				}
			});
    	}
    	
    	View viewInner = v.findViewById(R.id.popover_background_inner);
    	if (viewInner != null){
    		viewInner.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
    		
    		viewInner.setFocusable(false);
    		viewInner.setClickable(true);
    		// Swallow clicks so they do not reach the outer dismiss area
    		viewInner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
				}
			});
    	}
    	
    	
    	return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
    	try{
	    	super.onViewCreated(view, savedInstanceState);
	    	// An item is replaced only on a side whose listener is null. For example, with only a
	    	// right listener set, the left button is titled with the Left string and has a null
	    	// listener, next to the stored right item.
	    	if (mLeftToolbarButtonOnclickListerner != null || mRightToolbarButtonOnclickListerner != null){
	            showToolbar(true);
	            
	            if (mLeftToolbarButtonOnclickListerner == null)
	            	mLeftToolbarButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Left), true, null, false, null);
	            mLeftToolbarButtonItem.mClickListener = mLeftToolbarButtonOnclickListerner;
	            
	            if (mRightToolbarButtonOnclickListerner == null)
	            	mRightToolbarButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Right), true, null, false, null);
	            mRightToolbarButtonItem.mClickListener = mRightToolbarButtonOnclickListerner;
	            
	            super.setLeftToolbarBarButtonItem(mLeftToolbarButtonItem);
	            super.setRightToolbarBarButtonItem(mRightToolbarButtonItem);
	        }
	    	
	    	if (mIsShiftNavigationBar){
	    		View actionBar = view.findViewById(R.id.custom_actionbar_view);
	    		if (actionBar != null){
	    			int titleBarHeight = 0;
	    			// Looks up the platform status bar height by resource name; if it isn't found,
	    			// the id is 0 and the top margin becomes 0.
	    			int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    			if (resourceId > 0) {
	    				titleBarHeight = this.getResources().getDimensionPixelSize(resourceId);
	    			}
	    			
	    			// The cast needs the action bar's layout params to be RelativeLayout params.
	    			// Any exception in this method is printed, and the remaining setup is skipped.
	    			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
	    			params.topMargin = titleBarHeight;
	    			actionBar.setLayoutParams(params);
	    		}
	    	}
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * A null title hides the whole toolbar, not just the left button. Otherwise the stored item
     * gets the new title and listener and is passed to the base again. Exceptions are ignored
     * silently.
     */
    public void updateLeftToolbarButton(String title, View.OnClickListener clickListerner){
    	try{
	        if (title != null){
	            showToolbar(true);
	            mLeftToolbarButtonItem.mTitle = title;
	            mLeftToolbarButtonItem.mClickListener = clickListerner;
	            super.setLeftToolbarBarButtonItem(mLeftToolbarButtonItem);
	        }
	        else{
	            showToolbar(false);
	        }
    	}catch (Exception e){
    	}
    }

    public void updateRightToolbarButton(String title, View.OnClickListener clickListerner){
    	try{
	        if (title != null){
	            showToolbar(true);
	            mRightToolbarButtonItem.mTitle = title;
	            mRightToolbarButtonItem.mClickListener = clickListerner;
	            super.setRightToolbarBarButtonItem(mRightToolbarButtonItem);
	        }
	        else{
	            showToolbar(false);
	        }
    	}catch (Exception e){
    	}
        
    }
    
    @Override
    public void setLeftToolbarBarButtonItem(BarButtonItem item){
    	mLeftToolbarButtonItem = item;
    	super.setLeftToolbarBarButtonItem(mLeftToolbarButtonItem);
    }
    
    @Override
    public void setRightToolbarBarButtonItem(BarButtonItem item){
    	mRightToolbarButtonItem = item;
    	super.setRightToolbarBarButtonItem(mRightToolbarButtonItem);
    }

    /**
     * Changes the stored item in place and hands the same item to the base setter again; the
     * enable and right-side variants below work the same way.
     */
    public void updateLeftToolbarButtonTitle(String title){
        if (mLeftToolbarButtonItem != null){
            mLeftToolbarButtonItem.mTitle = title;
        }
        super.setLeftToolbarBarButtonItem(mLeftToolbarButtonItem);
    }

    public void updateLeftToolbarButtonEnableStatus(Boolean enable){
        if (mLeftToolbarButtonItem != null){
            mLeftToolbarButtonItem.mEnable = enable;
        }
        super.setLeftToolbarBarButtonItem(mLeftToolbarButtonItem);
    }

    public void updateRightToolbarButtonTitle(String title){
        if (mRightToolbarButtonItem != null){
            mRightToolbarButtonItem.mTitle = title;
        }
        super.setRightToolbarBarButtonItem(mRightToolbarButtonItem);
    }

    public void updateRightToolbarButtonEnableStatus(Boolean enable){
        if (mRightToolbarButtonItem != null){
            mRightToolbarButtonItem.mEnable = enable;
        }
        super.setRightToolbarBarButtonItem(mRightToolbarButtonItem);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
    	// Clears the listeners and items so the fragment no longer references the callers'
    	// objects.
    	mOnClickDismissListener = null;
    	mLeftToolbarButtonItem = null;
    	mRightToolbarButtonItem = null;
    	mLeftToolbarButtonOnclickListerner = null;
    	mRightToolbarButtonOnclickListerner = null;
    	super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	}
}
