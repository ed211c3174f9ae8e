/*
 * Title cell of the action bar: a title and an optional subtitle, each hidden when its text is
 * null and each able to show an overflow icon at its end. CustomActionBarView passes a
 * BarButtonItemTitle to updateWithBarButtonItem, which copies the listener, texts, "more" flags
 * and tint colour into the views. Tint updates also recolour the subtitle from the same colour
 * state list.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.R;

public class CustomBarButtonTitleView extends CustomBarButtonView {

	private static final String TAG = "==CustomBarButtonTitleView==";

	private TextView mSubTextView;
	
	public CustomBarButtonTitleView(Context context) {
		super(context);
	}

	public CustomBarButtonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomBarButtonTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.custom_bar_button_title, this);
		
		mTextView = (TextView) findViewById(R.id.barbutton_title);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mSubTextView = (TextView) findViewById(R.id.barbutton_subtitle);
		mSubTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
	}

	@Override
	public void updateWithBarButtonItem(BarButtonItem barItem) {
		try {
			this.setBarButtonItem(barItem);
			// The caller must pass a BarButtonItemTitle or null. A plain BarButtonItem throws
			// ClassCastException here, which the catch block prints, but only after
			// setBarButtonItem has already stored it.
			BarButtonItemTitle barTitleItem = (BarButtonItemTitle) barItem;
			// The title cell never shows an icon, whatever the item holds.
			setIcon(null);
			if(barTitleItem != null){
				setVisibility(View.VISIBLE);
				setOnClickListener(barTitleItem.mClickListener);
				setTitle(barTitleItem.mTitle);
				setSubtitle(barTitleItem.mSubtitle);
				showTitleMore(barTitleItem.mShowTitleMore);
				showSubtitleMore(barTitleItem.mShowSubTitleMore);
				setBarButtonTintColor(mBarButtonItem.mTintColor);
			}else{
				setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one entry from blank-line-separated text. With "A\n\nB" and index 5, the index is out
	 * of range and falls back to 0, so "A" is shown with the overflow icon. Text with a single
	 * entry is shown whole, with no icon.
	 */
	public void updateTitleForTextView(TextView textView, String titles, int index){
		if(textView != null){
			CharSequence retTitle = null;
			boolean bShowMore = false;

	        String[] titlesList = titles.split("\n\n");
	        if (titlesList.length > 1) {
		    	if(index < 0 || index >= titlesList.length){
					index = 0;
				}
				retTitle = titlesList[index];
				bShowMore = true;
	        } else {
	        	retTitle = titles;
	        }
	        
			if (retTitle != null) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
			textView.setText(retTitle);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, (bShowMore ?  R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha : 0), 0);
		}
	}
	
	@Override
	public void setTitle(CharSequence title){
		if(mTextView != null){
			if(title != null){
				mTextView.setVisibility(View.VISIBLE);
			} else {
				mTextView.setVisibility(View.GONE);
			}
			mTextView.setText(title);
		}
	}
	
	public void showTitleMore(boolean show){
		if(mTextView != null){
			if(show){
				mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha, 0);
			} else { 
				mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}
	
	public void setSubtitle(CharSequence subtitle){
		if(mSubTextView != null){
			if(subtitle != null){
				mSubTextView.setVisibility(View.VISIBLE);
			} else {
				mSubTextView.setVisibility(View.GONE);
			}
			mSubTextView.setText(subtitle);
		}
	}
	
	public void showSubtitleMore(boolean show) {
		if(mSubTextView != null){
			if(show){
				mSubTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha, 0);
			} else { 
				mSubTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}
	
	@Override
	public void updateBarButtonTintColor(){
		try {
			super.updateBarButtonTintColor();
			
			int[] state = this.getDrawableState();
			int color;
			if(mColorStateList != null){
				color = this.getResources().getColor(R.color.white);
				color = mColorStateList.getColorForState(state, color);
				if(mSubTextView != null){
					mSubTextView.setTextColor(color);
				}
			}else{
				if(mSubTextView != null){
					mSubTextView.setTextColor(this.getResources().getColor(R.color.white));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
