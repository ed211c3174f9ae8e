package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Playlists and History tabs (toolbar Playlists, History) and the content screens they open. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private BUZZPlayer player;
	private File a;
	private File b;

	@Before
	public void setUp() throws Exception {
		a = new File(Environment.getExternalStorageDirectory(), "a.mp4");
		b = new File(Environment.getExternalStorageDirectory(), "b.mp4");
		Files.write(a.toPath(), new byte[100]);
		Files.write(b.toPath(), new byte[100]);
		player = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
	}

	private BaseFileBrowser<?> page() {
		return (BaseFileBrowser<?>) player.getCustomTabsFragment().getCurrentFragment();
	}

	/** Opens the tab of the toolbar button and waits until it lists the names. */
	private BaseFileBrowser<?> open(int toolbarButton, String... names) throws InterruptedException {
		Host.tap(player, toolbarButton);
		BaseFileBrowser<?> page = page();
		Host.until(() -> names(page).equals(Arrays.asList(names)));
		return page;
	}

	private static List<String> names(BaseFileBrowser<?> page) {
		List<String> names = new ArrayList<>();
		for (Object item : page.getCurrentItemList())
			names.add(((BaseItemInfo) item).getName());
		return names;
	}

	/** Types the text into the shown name dialog and taps its OK button. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** Long-presses the item at the position and picks the menu entry with the label. */
	private static void menu(BaseFileBrowser<?> page, int position, int label) {
		page.cellLongClicked(position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (((CustomMenuItem) menu.getListView().getAdapter().getItem(i)).m_ItemID == label)
				shadowOf(menu).clickOnItem(i);
		}
		Host.idle();
	}

	private void savePlaylist(String name, File... files) {
		PlaylistItem playlist = new PlaylistItem();
		playlist.setName(name);
		playlist.setDate(new Date());
		for (File file : files)
			playlist.addFile(new LocalItemInfo(file).toMediaItem());
		ArrayList<PlaylistItem> playlists = PlaylistsManagerFragment.loadFromPreferences(player);
		playlists.add(playlist);
		PlaylistsManagerFragment.saveToPreferences(playlists, player);
	}

	// The Playlists tab makes a new playlist, renames it and deletes it.
	@Test
	public void playlistsTabMakesRenamesAndDeletes() throws Exception {
		BaseFileBrowser<?> tab = open(R.id.toolbar_button_playlist);
		Host.tap(player, R.id.actionNewPlaylist);
		answer("Mix");
		Host.until(() -> names(tab).equals(Arrays.asList("Mix")));

		menu(tab, 0, R.id.actionRename);
		answer("Songs");
		Host.until(() -> names(tab).equals(Arrays.asList("Songs")));
		assertEquals("Songs", PlaylistsManagerFragment.loadFromPreferences(player).get(0).getName());

		menu(tab, 0, R.id.actionDelete);
		Host.until(() -> names(tab).isEmpty());
		assertTrue(PlaylistsManagerFragment.loadFromPreferences(player).isEmpty());
	}

	// An opened playlist shows its items, plays one, and one can be removed from it.
	@Test
	public void openedPlaylistShowsPlaysAndRemovesItems() throws Exception {
		savePlaylist("Mix", a, b);
		BaseFileBrowser<?> tab = open(R.id.toolbar_button_playlist, "Mix");
		tab.cellClicked(0);
		Host.idle();
		BaseFileBrowser<?> content = page();
		assertTrue(content instanceof PlaylistContentBrowser);
		Host.until(() -> names(content).equals(Arrays.asList("a.mp4", "b.mp4")));

		menu(content, 0, R.id.actionDelete);
		Host.until(() -> names(content).equals(Arrays.asList("b.mp4")));
		assertEquals(1, PlaylistsManagerFragment.loadFromPreferences(player).get(0).getPlaylistItems().size());

		content.cellClicked(0);
		Host.idle();
		BUZZMediaPlayer mediaPlayer = player.getMediaPlayerInstance();
		assertEquals(b.getAbsolutePath(), mediaPlayer.getCurrentSong());
	}

	// A playlist name that exists is refused: the name dialog stays open and no second playlist is saved.
	@Test
	public void newPlaylistRefusesATakenName() throws Exception {
		savePlaylist("Mix");
		open(R.id.toolbar_button_playlist, "Mix");
		Host.tap(player, R.id.actionNewPlaylist);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		answer("Mix");
		assertTrue(nameDialog.isShowing());
		assertEquals(String.format(player.getString(R.string.ReadNameFailMessage), "Mix"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, PlaylistsManagerFragment.loadFromPreferences(player).size());
	}

	// An item played is recorded under today's group of the History tab; the group opens and the item can be removed.
	@Test
	public void playedItemShowsInHistoryAndCanBeRemoved() throws Exception {
		BaseFileBrowser<?> local = page();
		Host.until(() -> names(local).contains("a.mp4"));
		local.cellClicked(names(local).indexOf("a.mp4"));
		BUZZMediaPlayer mediaPlayer = Host.playing(player);
		Host.until(() -> HistoryManagerFragment.loadHistoryItems(HistoryManagerFragment.DISPLAY_BY_DATE, player).size() > 0);
		mediaPlayer.getView().findViewById(R.id.buzz_player_stop).performClick();
		Host.until(() -> player.getMediaPlayerInstance() == null);

		BaseFileBrowser<?> tab = open(R.id.toolbar_button_history, HistoryGroupItem.groupNameWithDate(player, new Date()));
		tab.cellClicked(0);
		Host.idle();
		BaseFileBrowser<?> group = page();
		assertTrue(group instanceof HistoryContentBrowser);
		Host.until(() -> names(group).equals(Arrays.asList("a.mp4")));

		menu(group, 0, R.id.actionDelete);
		Host.until(() -> names(group).isEmpty());
		assertTrue(HistoryManagerFragment.loadHistoryItems(HistoryManagerFragment.DISPLAY_BY_DATE, player).isEmpty());
	}
}
