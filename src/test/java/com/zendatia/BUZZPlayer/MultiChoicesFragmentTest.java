package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiChoicesFragmentTest {

	@Test
	public void pickingARowHandsItsIndexToTheListenerAndGoesBack() {
		BUZZPlayer activity = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
		activity.btnSetting(null);
		shadowOf(Looper.getMainLooper()).idle();
		NavigationFragment navi = activity.getPopoverFragment();
		BaseFragment settings = navi.getCurrentFragment();

		final int[] picked = { -1 };
		MultiChoicesFragment choices = new MultiChoicesFragment("Size", new ArrayList<String>(Arrays.asList("S", "M", "L")), 0,
				new MultiChoicesFragment.OnMultiChoicesItemSelected() {
					@Override
					public void onMultiChoicesItemSelectedAtIndex(int index) {
						picked[0] = index;
					}
				});
		navi.pushFragment(choices, false);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) choices.getView();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, picked[0]);
		assertSame(settings, navi.getCurrentFragment());
	}
}
