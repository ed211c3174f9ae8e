/*
 * Adds a subtitle and two show-more flags to a bar button for use as a screen title.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.view.View;

import com.zendatia.BUZZPlayer.R;

public class BarButtonItemTitle extends BarButtonItem
{
    public String mSubtitle;

    public boolean mShowTitleMore;
    public boolean mShowSubTitleMore;

    BarButtonItemTitle() {}

    /**
     * Constructor to create the title of a view controller
     */
    public BarButtonItemTitle(String title, String subtitle, View.OnClickListener clickListener)
    {
        // The implicit no-arg super leaves mShowIcon, mShowText and mEnable false, unlike the
        // public BarButtonItem constructors.
        mTitle = title;
        mSubtitle = subtitle;
        mClickListener = clickListener;
        mTintColor = R.color.white;
    }
}
