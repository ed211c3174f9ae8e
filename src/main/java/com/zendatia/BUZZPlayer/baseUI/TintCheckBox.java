/*
 * A CheckBox that, at construction, loads a color state list from a color resource
 * (R.color.colorstate_barbutton_tint by default). Each time the drawable state changes, it looks
 * up the color for the current state, with white as the fallback.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zendatia.BUZZPlayer.R;

public class TintCheckBox extends CheckBox {

    /**
     * This holds a color resource id, not a color value, and is passed to setBarButtonTintColor by
     * every constructor.
     */
    protected int mTintColor = R.color.colorstate_barbutton_tint;
    protected Drawable mButtonImage;
    protected ColorStateList mColorStateList;

    public TintCheckBox(Context context) {
        super(context);
        setBarButtonTintColor(mTintColor);
    }

    public TintCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBarButtonTintColor(mTintColor);
    }

    public TintCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBarButtonTintColor(mTintColor);
    }

    public TintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
        setBarButtonTintColor(mTintColor);
    }



    @Override
    protected void drawableStateChanged() {
        // The lookup runs before the superclass updates its drawables for the new state.
        updateBarButtonTintColor();
        super.drawableStateChanged();
    }

    /**
     * The value -1 clears the stored list. Any other value is treated as a color resource id;
     * Resources.getColorStateList throws NotFoundException for an unknown id.
     */
    public void setBarButtonTintColor(int color) {

        if (color != -1) {
            ColorStateList colorStateList = getResources().getColorStateList(color);
            if (colorStateList == null)
                colorStateList = ColorStateList.valueOf(color);

            if (colorStateList != null) {
                mColorStateList = colorStateList;
            }
        }
        else {
            mColorStateList = null;
        }
        updateBarButtonTintColor();

    }

    public void updateBarButtonTintColor() {

        try {
            int[] states = getDrawableState();
            ColorStateList colorStateList = mColorStateList;

            // The list is null after setBarButtonTintColor(-1), or when this runs before any list
            // has been set.
            if (colorStateList != null) {
                int defaultColor = getResources().getColor(R.color.white);
                colorStateList.getColorForState(states, defaultColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
