/*
 * Robolectric tests that build each older screen from an explicit intent and check the titles,
 * labels, list rows and dialogs it shows after setup. Preferences are written before a screen
 * opens, so each assertion shows what the screen read back from shared storage. Screens opened
 * through openWhilePlayerRuns have the main player activity set up first, and their tests end by
 * asserting that the screen is finishing. The help tests follow the intent one screen starts and
 * build the next screen from it.
 */
package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older Activity-based screens open when started. The four with a licence check
 * are opened while the player runs, so the check asks the licence server, and they close as
 * unlicensed.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

	/**
	 * Builds the screen with an intent naming its own class and runs setup, which takes it through
	 * create, start and resume before returning the instance.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * The main player activity is set up first and then discarded, so the screen is created after
	 * it; the tests using this call expect the screen to finish.
	 */
	private static <T extends Activity> T openWhilePlayerRuns(Class<T> screen) {
		Robolectric.buildActivity(BUZZPlayer.class).setup();
		return open(screen);
	}

	@Test
	public void settingsShowTheStoredTimingOffsetAndCloseAsUnlicensed() {
		// The offset is stored before the screen opens, so the assertions below show the screen
		// derived both the "-3 second(s)" label and seek bar position 47 from it.
		SubtitleSettingUtilities.setTimingOffSetPreference(RuntimeEnvironment.getApplication(), -3);
		BUZZSettingsActivity screen = openWhilePlayerRuns(BUZZSettingsActivity.class);
		assertEquals("Settings", screen.title.getText().toString());
		assertEquals("-3 second(s)", BUZZSettingsActivity.tvAlertSeekBar.getText().toString());
		assertEquals(47, screen.mSeekBar.getProgress());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void subtitleSettingsShowTheirRowsAndCloseAsUnlicensed() {
		SubtitleSettingUtilities.setTextEncodingPreference(RuntimeEnvironment.getApplication(), 2);
		// With the singleton cleared there is no media player, and the subtitle file row reads "No
		// Subtitle File".
		BUZZMediaPlayer.mSingleton = null; // nothing has played yet
		SubtitleSettingActivity screen = openWhilePlayerRuns(SubtitleSettingActivity.class);
		assertEquals("Subtitle", screen.title.getText().toString());
		TextView encoding = (TextView) screen.findViewById(R.id.alertTextEncoding);
		assertTrue(encoding.isShown());
		// Encoding index 2, stored above, comes back as this name.
		assertEquals("Latin Alphabet No. 2", encoding.getText().toString());
		// No subtitle file yet, and the timing row is filled too.
		assertEquals("No Subtitle File", SubtitleSettingActivity.tvAlertSubtitleFile.getText().toString());
		assertEquals("0 second(s)", SubtitleSettingActivity.tvAlertSeekBar.getText().toString());
		((View) encoding.getParent()).performClick();
		// Tapping the label's parent row opens a dialog; the latest dialog's title shows it is the
		// encoding choice.
		assertEquals("Text Encoding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void historyListsWhatThePlayerStoredAndClosesAsUnlicensed() {
		// The item's description string is wrapped in a HistoryItem and stored as one string under
		// "History", which the screen parses back into its groups.
		MediaItemInfo played = new MediaItemInfo("/sdcard/Movies/trip.mp4", "trip.mp4", new Date(), null, 10, BaseItemInfo.ITEM_TYPE_FILE_VIDEO, null, null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("History", new HistoryItem(played.getDescriptionString(), new Date()).getDescriptionString()).commit();
		HistoryActivity screen = openWhilePlayerRuns(HistoryActivity.class);
		assertEquals("History", screen.title.getText().toString());
		// Child 0 of group 0 is the single stored entry, rebuilt from the saved string.
		assertEquals("trip.mp4", ((HistoryItem) screen.getExpandableListAdapter().getChild(0, 0)).getName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void playlistsListWhatThePlaylistTabStoredAndCloseAsUnlicensed() {
		PlaylistItem playlist = new PlaylistItem();
		playlist.setName("Road trip");
		playlist.setDate(new Date());
		ArrayList<PlaylistItem> playlists = new ArrayList<PlaylistItem>();
		playlists.add(playlist);
		// Saving through the fragment's helper means the old screen reads the same stored list the
		// Playlists tab writes.
		PlaylistsManagerFragment.saveToPreferences(playlists, RuntimeEnvironment.getApplication());
		BUZZPlaylistsManager screen = openWhilePlayerRuns(BUZZPlaylistsManager.class);
		assertEquals("Playlists", screen.title.getText().toString());
		assertEquals("Road trip", screen.m_adapter.getItem(0).getName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fileSharingOpensWithSharingStopped() {
		// Opened without the player set up first, and it stays open.
		BUZZHttpServer screen = open(BUZZHttpServer.class);
		assertEquals("File Sharing", screen.title.getText().toString());
		assertEquals("Please touch on \"Start Sharing\" button to start sharing your files", screen.txtAlert.getText().toString());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void helpMenuOpensTheChosenTopic() {
		BUZZHelpActivity menu = open(BUZZHelpActivity.class);
		// A click on row 0 with no view runs the list's item handler; the intent it starts is then
		// used to build the help page, so its extras reach SecondaryHelp.
		menu.getListView().performItemClick(null, 0, 0);
		Intent started = shadowOf(menu).getNextStartedActivity();
		SecondaryHelp page = Robolectric.buildActivity(SecondaryHelp.class, started).setup().get();
		assertEquals("Help-Introduction", page.title.getText().toString());
		assertEquals("file:///android_asset/help/introduction.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void transferringHelpButtonsOpenTheTransferPage() {
		SecondaryHelp_transferring screen = open(SecondaryHelp_transferring.class);
		// The content frame's first child holds the buttons; its first two children are the ones
		// tapped.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 2; i++) {
			buttons.getChildAt(i).performClick();
			// Each call takes the next recorded intent off the queue, so the second round sees
			// only the second button's intent.
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(SecondaryHelp.class.getName(), started.getComponent().getClassName());
			SecondaryHelp page = Robolectric.buildActivity(SecondaryHelp.class, started).setup().get();
			assertEquals("file:///android_asset/help/file_transfer.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}
}
