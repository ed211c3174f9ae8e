/*
 * Robolectric tests that start the main activity and drive it through its toolbar buttons, tab
 * headers and back key, then check the top tab, the player's current item, dialogs and toasts.
 * Listing names, pressing buttons, tapping entries and answering dialogs go through
 * LocalFilesTest's helpers, and each check that depends on background work is passed to Host.until
 * as a condition.
 */
package com.zendatia.BUZZPlayer;

import static com.zendatia.BUZZPlayer.LocalFilesTest.names;
import static com.zendatia.BUZZPlayer.LocalFilesTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.TabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The main screen: the start, a file handed over by another app, the tabs and the back key. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	static BUZZPlayer start(Intent intent) {
		// setup drives the activity through create, start and resume, so its views and first tab
		// exist on return; a null intent is a plain start.
		return Robolectric.buildActivity(BUZZPlayer.class, intent).setup().get();
	}

	static void back(BUZZPlayer app) {
		// Only the key-down event is sent, straight to onKeyDown, and Host.idle runs before the
		// caller checks anything.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	@Test
	public void startListsTheStorageFolderInTheLocalTab() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		LocalFilesTest.write(new File(storage, "clip.mp4"), "video");
		BUZZPlayer app = start(null);
		// The listing must equal exactly ["clip.mp4"], so the test expects the storage folder to
		// list nothing else.
		Host.until(() -> names((BaseFileBrowser<?>) app.getTopTabFragment()).equals(Arrays.asList("clip.mp4")));
		assertEquals(storage.getName(), app.getTopTabFragment().getTitle());
		assertTrue(LocalFilesTest.button(app.getWindow().getDecorView(), R.id.toolbar_button_connect_to_server) != null);
	}

	@Test
	public void aFileHandedOverByAnotherAppPlays() throws Exception {
		File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		BUZZPlayer app = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip)));
		Host.until(() -> app.getMediaPlayerInstance() != null);
		assertEquals(clip.getPath(), app.getMediaPlayerInstance().getCurrentSong());
	}

	@Test
	public void aBuzzplayerUriPlaysTheAddressAfterTheScheme() throws Exception {
		BUZZPlayer app = start(new Intent(Intent.ACTION_VIEW, Uri.parse("buzzplayer://http://127.0.0.1:9/clip.mp4")));
		Host.until(() -> app.getMediaPlayerInstance() != null);
		assertEquals("http://127.0.0.1:9/clip.mp4", app.getMediaPlayerInstance().getCurrentSong());
	}

	@Test
	public void tabsAreAddedSwitchedAndClosedAfterConfirming() throws Exception {
		BUZZPlayer app = start(null);
		View window = app.getWindow().getDecorView();
		press(window, R.id.toolbar_button_playlist);
		assertTrue(app.getTopTabFragment() instanceof PlaylistsManagerFragment);
		press(window, R.id.toolbar_button_history);
		assertTrue(app.getTopTabFragment() instanceof HistoryManagerFragment);
		TabWidget headers = (TabWidget) app.findViewById(android.R.id.tabs);
		// Tab 0 is the local browser open from the start, so after adding playlist and history
		// there are three tabs.
		headers.getChildTabViewAt(0).performClick();
		Host.idle();
		assertTrue(app.getTopTabFragment() instanceof BUZZLocalFileBrowser);
		headers.getChildTabViewAt(1).findViewById(R.id.tabsButtonClose).performClick();
		// Closing asks first; LocalFilesTest.answer handles that dialog, after which the three
		// tabs drop to two.
		LocalFilesTest.answer(null);
		assertEquals(2, headers.getTabCount());
		assertFalse(app.getCustomTabsFragment().getTabManager().isTabAreadyExist("TabID_Playlist"));
	}

	@Test
	public void aSeventhTabIsRefused() throws Exception {
		BUZZPlayer app = start(null);
		TabsFragment.TabManager tabs = app.getCustomTabsFragment().getTabManager();
		// i runs 1 to 5, so five tabs join the local one for six; the history button would make a
		// seventh.
		for (int i = 1; i < 6; i++)
			tabs.addTab("tab" + i, "Tab " + i, new PlaylistsManagerFragment());
		Host.idle();
		press(app.getWindow().getDecorView(), R.id.toolbar_button_history);
		assertFalse(tabs.isTabAreadyExist("TabID_History"));
		assertEquals(app.getString(R.string.MaxTabMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void backClosesThePopoverThenGoesUpThenExitsOnTheSecondPress() throws Exception {
		// Pointing the remembered local folder at the root makes the browser open "/", where a
		// "tmp" entry is awaited.
		CommonUtility.addCurrentPathToPrefs("/", "currentLocalFolder");
		BUZZPlayer app = start(null);
		Host.until(() -> names((BaseFileBrowser<?>) app.getTopTabFragment()).contains("tmp"));
		press(app.getWindow().getDecorView(), R.id.toolbar_button_settings);
		back(app);
		Host.until(() -> !app.isShowingPopover());
		LocalFilesTest.tap(app, "tmp");
		Host.until(() -> app.getTopTabFragment() != null && "tmp".equals(app.getTopTabFragment().getTitle()));
		back(app);
		Host.until(() -> "/".equals(((BUZZLocalFileBrowser) app.getTopTabFragment()).getCurrentPath()));
		// At the root, the first back shows the tap-again toast without finishing; only the second
		// press finishes.
		back(app);
		assertEquals(app.getString(R.string.tapagaintoexit), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		back(app);
		assertTrue(app.isFinishing());
	}
}
