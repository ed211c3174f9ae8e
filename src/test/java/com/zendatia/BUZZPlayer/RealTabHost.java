package com.zendatia.BUZZPlayer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: lets TabHost (and its TabSpec) run its own code under Robolectric in place of the default shadow, which
 * builds no tab views and finds the tab widget only once attached to an activity. Named in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
