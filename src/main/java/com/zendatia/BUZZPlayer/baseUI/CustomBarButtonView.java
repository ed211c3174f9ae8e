/*
 * A toolbar button that inflates an icon-and-title layout into itself and fills it from a
 * BarButtonItem. updateWithBarButtonItem is the main entry point: it stores the item and its click
 * listener, shows or hides the icon and the underlined title, and sets a tint from a color
 * resource. The tint is kept as a ColorStateList and applied again on every drawable state change,
 * so the text color and the icon filter follow states such as pressed. Clicks on the whole button
 * go to the stored listener, and long clicks are not consumed.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.R;

public class CustomBarButtonView extends LinearLayout implements View.OnClickListener,  View.OnLongClickListener {
	private static final String TAG = "===CustomBarButtonView==============";
	/**
	 * Side margin in pixels for the icon and title, shared by all instances; -1 means it is not
	 * yet computed, so the first initViews call fixes it for the life of the process.
	 */
	private static int mMargin = -1;
	

	protected ColorStateList mColorStateList;

	public CustomBarButtonView(Context context) {
		super(context);
		initViews(context, (AttributeSet) null);
    }

	public CustomBarButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CustomBarButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initViews(context, attrs);
    }

    
    protected void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.custom_bar_button, this);
        
        // The base margin is 5 dp on tablets and 2 dp otherwise, scaled by screen density; for
        // example, a phone at density 2.0 gets 4 px.
        if(mMargin < 0) {
        	if(CommonUtility.isTablet(getContext()))
        		mMargin = 5;
        	else
        		mMargin = 2;
        	//获取屏幕密度
        	float density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
        	mMargin = (int)(mMargin*density);      	
        }
               
        mIconView = (ImageView) findViewById(R.id.barbutton_icon);
        // These casts assume that the inflated icon and title sit directly inside a LinearLayout.
        LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams)mIconView.getLayoutParams();
        iconLayoutParams.setMargins(mMargin,0,mMargin,0);
        mIconView.setLayoutParams(iconLayoutParams);
        
        mTextView = (TextView) findViewById(R.id.barbutton_title);
        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams)mTextView.getLayoutParams();
        textLayoutParams.setMargins(mMargin,0,mMargin,0);
        mTextView.setLayoutParams(textLayoutParams);
        // The title's drawable state follows this button's pressed and selected states.
        mTextView.setDuplicateParentStateEnabled(true);
       

        // The whole button receives clicks, not just its children; onClick and onLongClick below
        // handle them.
        setOnClickListener(this);
        setOnLongClickListener(this);
    }
    
    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed feedback shows at once, without the short delay used inside scrolling
        // containers.
        return false;
    }
    
    public void onClick(View v) {
        if (getClickListener() != null) {
        	// Passes the clicked view, normally this button, to the listener taken from the item;
        	// with no listener, a click does nothing.
        	getClickListener().onClick(v);
        }
    }
    
    public void updateWithBarButtonItem(BarButtonItem barItem) {
		// Any exception while applying the item is printed and swallowed, so the item may be only
		// partly applied.
		try {
			setBarButtonItem(barItem);
	
			// A null item hides the button with GONE, so it takes no space; the earlier icon,
			// title and listener are left as they were.
			if (barItem != null) {
				setVisibility(View.VISIBLE);
				setClickListener(barItem.mClickListener);			
	
				// The icon shows only when the item asks for it and has one; otherwise
				// setIcon(null) hides it.
				if (barItem.mShowIcon && barItem.mIcon != null) {
					setIcon(barItem.mIcon);
				}
				else
					setIcon(null);
	
				if (barItem.mShowText)
					setTitle(barItem.mTitle);
				else
					setTitle(null);
				
				// mBarButtonItem is the item stored above, so this applies barItem's tint; -1
				// clears the tint.
				setBarButtonTintColor(mBarButtonItem.mTintColor);
			} else {
				setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setHeight(int height) {
		// Requires that layout params are already set and are LinearLayout.LayoutParams; the
		// height is in pixels.
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams)getLayoutParams();
		layoutparams.height = height;
		setLayoutParams(layoutparams);
	}

    public void setTitle(CharSequence title) {
    	TextView mTextView = this.mTextView;
    	
    	try {
    		if(mTextView != null)
    		{			
				if (title != null) {
					mTextView.setVisibility(View.VISIBLE);			
					
					// One span from index 0 to the title's length underlines the whole title.
					SpannableString content = new SpannableString(title);  
	                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);  
	                
	                mTextView.setText(content);  
				}
				else 
				{
					// A null title hides the text view and clears its text.
					mTextView.setVisibility(View.GONE);
					mTextView.setText(title);
				}	    					
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    public void setIcon(Drawable icon) {
    	if (mIconView != null)	{	
    		
    		if(icon != null)
    			mIconView.setVisibility(View.VISIBLE);
    		else
    			mIconView.setVisibility(View.GONE);
    		
            mIconView.setImageDrawable(icon);
            
            // Animated icons are started here, so their frame animation plays without another
            // call.
            if (icon instanceof android.graphics.drawable.AnimationDrawable) {
            	AnimationDrawable iconAnimation = (android.graphics.drawable.AnimationDrawable)icon;
            	iconAnimation.start();
            }

        }
    }
    
    @SuppressWarnings("unused")
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so no long-click action happens here.
		return false;
	}

	/**
	 * Per-child layout parameters that carry a gravity and a position slot, read from the
	 * CustomLayoutLP attributes; the defaults are start-top gravity and POSITION_MIDDLE.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		public int gravity = Gravity.START | Gravity.TOP;
		
		public int position = POSITION_MIDDLE;
		
		public static int POSITION_MIDDLE = 0;
		public static int POSITION_LEFT = 1;
		public static int POSITION_RIGHT = 2;		

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomLayoutLP);
			// Attribute index 0 is the gravity and index 1 is the position; a missing attribute
			// keeps the field's default.
			gravity = a.getInt(0, gravity);
			position = a.getInt(1, position);		
			// Recycling returns the TypedArray to the shared pool, so it must not be read
			// afterwards.
			a.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	protected BarButtonItem mBarButtonItem;
	protected OnClickListener mClickListener;
	protected ImageView mIconView;
	protected TextView mTextView;
	
	
	/**
	 * @return the mBarButtonItem
	 */
	public BarButtonItem getBarButtonItem() {
		return mBarButtonItem;
	}
	
	/**
	 * @param mBarButtonItem the mBarButtonItem to set
	 */
	public void setBarButtonItem(BarButtonItem mBarButtonItem) {
		this.mBarButtonItem = mBarButtonItem;
	}
	/**
	 * @return the mClickListener
	 */
	public OnClickListener getClickListener() {
		return mClickListener;
	}
	/**
	 * @param mClickListener the mClickListener to set
	 */
	public void setClickListener(OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
	
	
	@Override
	protected void drawableStateChanged() {
		// Recolors the title and icon for the new state before the base class updates its own
		// drawables.
		updateBarButtonTintColor();
		super.drawableStateChanged();
	}
	
	public void setBarButtonTintColor(int color) {
		// color is a color resource id, usually a selector; -1 means no tint, which makes
		// updateBarButtonTintColor fall back to white text and an unfiltered icon.
		if(color != -1)
		{
			ColorStateList colorStateList = getResources().getColorStateList(color);
			if(colorStateList == null) {
				colorStateList = ColorStateList.valueOf(color);
			}  
			if( colorStateList != null)
				mColorStateList = colorStateList;
		}
		else
			mColorStateList = null;
		
		updateBarButtonTintColor();
	}

	public void updateBarButtonTintColor() {
		try
		{
			int[] drawableState = getDrawableState();

			ColorStateList colorStateList = mColorStateList;
			if( colorStateList != null) {
				// White is used when the state list has no entry for the current drawable state.
				int defaultcolor = getResources().getColor(R.color.white);

				int color = colorStateList.getColorForState(drawableState, defaultcolor);

				if(mTextView != null)
					mTextView.setTextColor(color);
				if(mIconView != null) {
					mIconView.clearColorFilter();
					// SRC_ATOP paints the color over only the icon's opaque pixels, so the icon
					// keeps its shape and takes a solid tint; clearing first removes any older
					// filter.
					mIconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			}
			else {
				if(mTextView != null)
					mTextView.setTextColor(getResources().getColor(R.color.white));
				if(mIconView != null) {
					mIconView.clearColorFilter();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
