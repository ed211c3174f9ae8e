package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Row of radio buttons shown as one segmented switch; the player's stream picker uses it.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
