package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendatia.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The browser's grid header: the search field (J7) and the list/grid switch (J9). */
@RunWith(RobolectricTestRunner.class)
public class BrowserGridHeaderTest {

	/** A browser whose folder holds three items. */
	public static class ThreeItemBrowser extends BaseFileBrowser<BaseItemInfo> {
		@Override
		protected ArrayList<BaseItemInfo> loadCurrentFolderContents() {
			ArrayList<BaseItemInfo> items = new ArrayList<BaseItemInfo>();
			for (String name : new String[] { "Holiday.mp4", "Concert.mp3", "holiday 2.mkv" }) {
				BaseItemInfo item = new BaseItemInfo();
				item.setName(name);
				items.add(item);
			}
			return items;
		}
	}

	private ThreeItemBrowser mBrowser;
	private PullToRefreshGridView mGrid;

	@Before
	public void showBrowser() throws InterruptedException {
		BUZZPlayer activity = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
		mBrowser = new ThreeItemBrowser();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mBrowser).commitNow();
		for (int i = 0; i < 500 && mBrowser.getAllCurrentItemList().size() < 3; i++)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
		mGrid = (PullToRefreshGridView) mBrowser.getView().findViewById(R.id.pull_refresh_grid);
	}

	@Test
	public void typingInTheSearchFieldNarrowsTheItems() {
		((EditText) mGrid.findViewById(R.id.searchtext)).setText("HOLI");
		List<String> names = new ArrayList<String>();
		for (BaseItemInfo item : mBrowser.getCurrentItemList())
			names.add(item.getName());
		Collections.sort(names);
		assertEquals(Arrays.asList("Holiday.mp4", "holiday 2.mkv"), names);
		assertEquals(2, mGrid.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void theListButtonShowsTheItemsAsAList() {
		// The header holds the search field, then the list and grid buttons.
		((ViewGroup) mGrid.findViewById(R.id.relaView)).getChildAt(1).performClick();
		assertTrue(mGrid.isListGrid());
		assertEquals(R.layout.row2, ((BaseItemInfoAdapter<?>) mGrid.getRefreshableView().getAdapter()).mTextViewResourceId);
	}
}
