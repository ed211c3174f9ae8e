/*
 * Activity that adds only a public mShowActionBar flag, true by default, to ActionBarActivity.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class PopoverFragmentActivity extends ActionBarActivity{
	public boolean mShowActionBar = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
