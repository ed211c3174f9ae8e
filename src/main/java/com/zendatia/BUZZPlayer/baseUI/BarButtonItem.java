/*
 * Holds the settings for one bar button: title, icon, click listener, show flags, enabled state
 * and tint. Callers read and write the public fields directly. The id is set apart through
 * setItemId and stays 0 until then.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zendatia.BUZZPlayer.R;

public class BarButtonItem
{
    private int mId;
    public String mTitle;
    public Drawable mIcon;
    public View.OnClickListener mClickListener;
    public boolean mShowIcon;
    public boolean mShowText;
    public boolean mEnable;
    public int mTintColor;

    /**
     * Leaves every field at its Java default, such as false flags and a null title, for subclasses
     * to fill.
     */
    BarButtonItem() {}

    public BarButtonItem(String title, Drawable icon, View.OnClickListener clickListener)
    {
        mTitle = title;
        mIcon = icon;
        mClickListener = clickListener;
        mShowIcon = true;
        mShowText = true;
        mEnable = true;
        // Holds a color resource id, not a resolved color value.
        mTintColor = R.color.colorstate_barbutton_tint;
    }

    /**
     * Contructor to create bar button item
     */
    public BarButtonItem(String title, boolean text, Drawable icon, boolean iconBar, View.OnClickListener clickListener)
    {
        mTitle = title;
        mIcon = icon;
        mClickListener = clickListener;
        // Only this constructor lets the caller hide the icon or the text.
        mShowIcon = iconBar;
        mShowText = text;
        mEnable = true;
        mTintColor = R.color.colorstate_barbutton_tint;
    }

    /**
     * Same result as the first constructor; only the argument order differs.
     */
    public BarButtonItem(Drawable icon, String title, View.OnClickListener clickListener)
    {
        mTitle = title;
        mIcon = icon;
        mClickListener = clickListener;
        mShowIcon = true;
        mShowText = true;
        mEnable = true;
        mTintColor = R.color.colorstate_barbutton_tint;
    }

    public int getItemId()
    {
        return mId;
    }

    public void setItemId(int id)
    {
        mId = id;
    }
}
