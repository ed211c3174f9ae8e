/*
 * Robolectric tests that drive the main activity's local files tab through its views as a user
 * would: browsing, browse modes and filters, search, folder watching, pull to reload, layout and
 * sort, edit mode actions, archives, opening in another app, playing, and adding to a playlist.
 * Each test starts from a storage root holding a folder with one video, an audio file and a text
 * file, with the activity set up and waited on until that root is listed. Helpers walk the view
 * tree to find buttons and fields, tap grid rows by listed name and answer the latest dialog.
 * Browsers load on a background thread and post their results, so the tests poll with Host.until
 * and let queued work run with Host.idle.
 */
package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.CustomBarButtonView;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The local files tab: its jobs from the start, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	/**
	 * External storage root; every file a test creates or checks lies under it.
	 */
	File storage;
	BUZZPlayer app;

	@Before
	public void start() throws Exception {
		storage = Environment.getExternalStorageDirectory();
		new File(storage, "Movies").mkdir();
		write(new File(storage, "Movies/clip.mp4"), "video");
		write(new File(storage, "song.mp3"), "audio");
		write(new File(storage, "notes.txt"), "a longer text");
		// Files are written before the activity is built, so the first listing already holds them;
		// shows then blocks until the root list appears, giving every test the same starting view.
		app = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
		shows("Movies", "notes.txt", "song.mp3");
	}

	/**
	 * The text's bytes become the whole file, so each text's length sets the file size that the
	 * size sort test relies on.
	 */
	static void write(File file, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes());
		}
	}

	/**
	 * Casts whatever fragment is on top, so callers must first know the local browser is showing,
	 * as shows checks.
	 */
	BUZZLocalFileBrowser browser() {
		return (BUZZLocalFileBrowser) app.getTopTabFragment();
	}

	/**
	 * A browser that has not loaded yet has a null list and yields an empty list here, so polling
	 * conditions can call this before loading ends.
	 */
	static List<String> names(BaseFileBrowser<?> browser) {
		List<String> names = new ArrayList<String>();
		if (browser.getCurrentItemList() != null)
			for (BaseItemInfo item : browser.getCurrentItemList())
				names.add(item.getName());
		return names;
	}

	/** Waits until the top browser shows these items, in this order. */
	void shows(String... expected) throws InterruptedException {
		// The type check comes first so the cast in browser() never runs while another fragment is
		// on top.
		Host.until(() -> app.getTopTabFragment() instanceof BUZZLocalFileBrowser && names(browser()).equals(Arrays.asList(expected)));
	}

	void tap(String name) {
		tap(app, name);
	}

	static void tap(BUZZPlayer app, String name) {
		BaseFileBrowser<?> browser = (BaseFileBrowser<?>) app.getTopTabFragment();
		// The name must be listed: indexOf gives -1 otherwise. Clicking with a null view still
		// runs the grid's item click handler for that position.
		int position = names(browser).indexOf(name);
		browser.mGridView.performItemClick(null, position, 0);
		Host.idle();
	}

	/** The bar button of this action id or title (shown, or hidden behind "more", whose menu clicks the same view). */
	static View button(View root, Object idOrTitle) {
		// idOrTitle is an Object so one helper matches an Integer action id against getItemId and
		// a String against the button title; a value of the other kind never equals either.
		return find(root, view -> view instanceof CustomBarButtonView && ((CustomBarButtonView) view).getBarButtonItem() != null
				&& (idOrTitle.equals(((CustomBarButtonView) view).getBarButtonItem().getItemId())
						|| idOrTitle.equals(((CustomBarButtonView) view).getBarButtonItem().mTitle)));
	}

	void press(Object idOrTitle) throws InterruptedException {
		press(app.getWindow().getDecorView(), idOrTitle);
	}

	/** Waits until the button shows (a browser sets its toolbar once its loading thread reports), then taps it. */
	static void press(View root, Object idOrTitle) throws InterruptedException {
		// The lookup is repeated after the wait because until only checks that the button exists;
		// both lookups return the first match in tree order.
		Host.until(() -> button(root, idOrTitle) != null);
		button(root, idOrTitle).performClick();
		Host.idle();
	}

	/**
	 * Depth-first, parent before children, returning the first matching view or null when none
	 * matches.
	 */
	static View find(View view, Predicate<View> match) {
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	void edit() {
		// The action bar's right panel is what select taps before choosing rows, to enter edit
		// mode.
		app.findViewById(R.id.actionbar_rightButtonPanel).performClick();
		Host.idle();
	}

	/** Types into the latest dialog's field and presses its positive button. */
	static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A null text skips typing, for confirmation dialogs, and only presses the positive
		// button.
		if (text != null)
			((EditText) find(dialog.getWindow().getDecorView(), view -> view instanceof EditText)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** Selects these items in edit mode. */
	void select(String... items) {
		edit();
		for (String name : items)
			tap(name);
	}

	View popover() {
		// The popover hosts the destination chooser and the playlist picker used in the tests
		// below.
		return app.getPopoverFragment().getView();
	}

	@Test
	public void browseIntoAFolderAndBack() throws Exception {
		tap("Movies");
		shows("clip.mp4");
		// Opening the folder also saves its path under "currentLocalFolder" in the preferences.
		assertEquals(new File(storage, "Movies").getPath(), CommonUtility.getPathFromPrefs("currentLocalFolder"));
		app.findViewById(R.id.actionbar_backPanel).performClick();
		Host.idle();
		shows("Movies", "notes.txt", "song.mp3");
	}

	@Test
	public void titlePopupSwitchesToAllVideosAndFilters() throws Exception {
		app.findViewById(R.id.actionbar_titleView).performClick();
		Host.idle();
		View popup = browser().mPopupBrowseMode.getContentView();
		popup.findViewById(R.id.modeAllVideos).performClick();
		shows("clip.mp4");
		// The popup content is fetched again from the current browser before the next tap.
		popup = browser().mPopupBrowseMode.getContentView();
		popup.findViewById(R.id.modeViewFolderStructure).performClick();
		shows("Movies", "notes.txt", "song.mp3");
		// The others filter drops notes.txt and keeps the folder and the audio file.
		browser().mPopupBrowseMode.getContentView().findViewById(R.id.filterOthers).performClick();
		shows("Movies", "song.mp3");
	}

	@Test
	public void searchNarrowsTheList() throws Exception {
		((EditText) app.findViewById(R.id.searchtext)).setText("NOT");
		// Upper-case "NOT" matches notes.txt, so the search ignores case.
		shows("notes.txt");
	}

	@Test
	public void aFileMadeInTheFolderShowsWithoutRefresh() throws Exception {
		write(new File(storage, "new.txt"), "text"); // the root, watched from the first start
		shows("Movies", "new.txt", "notes.txt", "song.mp3");
		tap("Movies");
		shows("clip.mp4");
		// A file written inside Movies after opening it also appears, so the opened folder is
		// watched in turn.
		write(new File(storage, "Movies/new.mkv"), "video");
		shows("clip.mp4", "new.mkv");
	}

	@Test
	public void pullingDownReloads() throws Exception {
		// Watching stops first so the new file can only appear through the pull reload.
		browser().stopWatchingFolder();
		write(new File(storage, "new.mkv"), "video");
		View grid = browser().mPullToRefreshGridView;
		// Touch down at y 0, drag to 100 then 2000 and release at 2000, all at x 10, pulling the
		// grid far past its top.
		for (int[] event : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } })
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 10, event[1], 0));
		shows("Movies", "new.mkv", "notes.txt", "song.mp3");
	}

	@Test
	public void listButtonShowsRowsAndIsRemembered() throws Exception {
		assertTrue(browser().mGridView.getNumColumns() > 1); // the grid fills the row
		// The header holds the search field, then the list and grid buttons.
		((ViewGroup) app.findViewById(R.id.relaView)).getChildAt(1).performClick();
		Host.idle();
		// The adapter switches to the row2 layout in one column, and the choice is saved as true
		// under "DisplayLocalThumbnail".
		assertEquals(R.layout.row2, ((BaseItemInfoAdapter<?>) browser().mGridView.getAdapter()).mTextViewResourceId);
		assertEquals(1, browser().mGridView.getNumColumns());
		assertTrue(CommonUtility.getBoolValueFromPreference("DisplayLocalThumbnail", false));
	}

	@Test
	public void sortSettingsReorderTheList() throws Exception {
		SettingsAppearanceFragment.setCheckSortTypePreference(3); // by size, as the Appearance row writes it
		// Size order puts song.mp3 (5 bytes, "audio") before notes.txt (13 bytes, "a longer
		// text"), with the folder still first.
		shows("Movies", "song.mp3", "notes.txt");
	}

	@Test
	public void editModeSelectsAndSelectAll() throws Exception {
		select("notes.txt", "song.mp3");
		assertEquals(2, browser().getSelectedItemList().size());
		press(R.id.actionSelectAll);
		// Select all covers the three root items, the folder included.
		assertEquals(3, browser().getSelectedItemList().size());
	}

	@Test
	public void longPressOffersTheActions() throws Exception {
		BUZZLocalFileBrowser browser = browser();
		// The long-click listener is called directly with the row of notes.txt, which shows the
		// action menu as a dialog.
		browser.mGridView.getOnItemLongClickListener().onItemLongClick(browser.mGridView, null, names(browser).indexOf("notes.txt"), 0);
		Host.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(2); // Move
		Host.idle();
		// Choosing Move opens the destination chooser in the popover.
		assertTrue(app.getPopoverFragment().getCurrentFragment() instanceof DestinationFolderSelector);
	}

	@Test
	public void newFolderInEditMode() throws Exception {
		edit();
		press(R.id.actionNewFolder);
		answer("Shows");
		assertTrue(new File(storage, "Shows").isDirectory());
		shows("Movies", "Shows", "notes.txt", "song.mp3");
	}

	@Test
	public void newFolderRefusesAnEmptyName() throws Exception {
		edit();
		press(R.id.actionNewFolder);
		answer(" ");
		assertEquals(app.getString(R.string.CreateNewFolderInvalidNameMess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A blank name is refused, and the root still holds only its three entries, so no folder
		// was made.
		assertEquals(3, storage.list().length);
	}

	@Test
	public void renameAFile() throws Exception {
		select("notes.txt");
		press(R.id.actionRename);
		answer("memo.txt");
		assertTrue(new File(storage, "memo.txt").exists());
		shows("Movies", "memo.txt", "song.mp3");
	}

	@Test
	public void renameRefusesANameThatExists() throws Exception {
		select("notes.txt");
		press(R.id.actionRename);
		// SONG.mp3 differs from song.mp3 only in case yet is refused, and notes.txt keeps its
		// name.
		answer("SONG.mp3");
		assertEquals(app.getString(R.string.ItemAlreadyExist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(new File(storage, "notes.txt").exists());
	}

	@Test
	public void deleteAfterConfirming() throws Exception {
		select("song.mp3", "Movies");
		press(R.id.actionDelete);
		answer(null);
		shows("notes.txt");
		// The folder is removed together with the video inside it.
		assertTrue(!new File(storage, "Movies").exists());
	}

	@Test
	public void moveIntoAFolderChosenInThePopover() throws Exception {
		select("notes.txt");
		press(R.id.actionMove);
		DestinationFolderSelector chooser = (DestinationFolderSelector) app.getPopoverFragment().getCurrentFragment();
		// The chooser loads its own listing, so the test waits for Movies before tapping it.
		Host.until(() -> names(chooser).contains("Movies"));
		chooser.mGridView.performItemClick(null, names(chooser).indexOf("Movies"), 0);
		Host.idle();
		// The button title is the formatted string for one item.
		press(popover(), String.format(app.getString(R.string.Move_d_item_here), 1));
		shows("Movies", "song.mp3");
		assertTrue(new File(storage, "Movies/notes.txt").exists());
	}

	@Test
	public void copyOntoAnExistingNameKeepsBoth() throws Exception {
		select("notes.txt");
		press(R.id.actionCopy);
		// The chooser opens on the current folder, so the copy lands beside the original;
		// confirming keeps both and names the copy "notes copy 1.txt".
		Host.until(() -> names((BaseFileBrowser<?>) app.getPopoverFragment().getCurrentFragment()).contains("notes.txt"));
		press(popover(), String.format(app.getString(R.string.Copy_d_item_here), 1));
		answer(null);
		shows("Movies", "notes copy 1.txt", "notes.txt", "song.mp3");
	}

	@Test
	public void compressIntoAZip() throws Exception {
		select("Movies", "notes.txt");
		press(R.id.actionCompress);
		shows("Movies", "Archive.zip", "notes.txt", "song.mp3");
		try (ZipFile zip = new ZipFile(new File(storage, "Archive.zip"))) {
			// Entry names start with "/Archive/", the folder is stored with its contents, and each
			// entry holds the bytes written in start.
			assertEquals("video", new String(zip.getInputStream(zip.getEntry("/Archive/Movies/clip.mp4")).readAllBytes()));
			assertEquals("a longer text", new String(zip.getInputStream(zip.getEntry("/Archive/notes.txt")).readAllBytes()));
		}
	}

	@Test
	public void decompressAZip() throws Exception {
		// The zip holds one entry and is written inside Movies before the folder is opened, so it
		// is listed there.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(storage, "Movies/pack.zip")))) {
			out.putNextEntry(new ZipEntry("inside.mp3"));
			out.write("zip data".getBytes());
		}
		tap("Movies");
		select("pack.zip");
		press(R.id.actionDecompress);
		shows("clip.mp4", "inside.mp3", "pack.zip");
		assertEquals("zip data", new String(Files.readAllBytes(new File(storage, "Movies/inside.mp3").toPath())));
	}

	/** A zip that is not one is reported as failed to decompress. */
	@Test
	public void decompressABrokenZipReportsFailure() throws Exception {
		write(new File(storage, "Movies/bad.zip"), "not a zip");
		tap("Movies");
		shows("bad.zip", "clip.mp4");
		select("bad.zip");
		press(R.id.actionDecompress);
		// The condition first checks that a dialog exists and reads the title through
		// String.valueOf, so a missing title compares as text instead of throwing.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.DecompressedFailed)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	/** Tar, gzip, 7z and rar archives go as Decompress hands them on; each is extracted beside it. */
	@Test
	public void tarGzip7zAndRarArchivesAreExtracted() throws Exception {
		File dir = new File(storage, "Movies");
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(new File(dir, "a.tar")))) {
			TarArchiveEntry entry = new TarArchiveEntry("t.mp3");
			// The tar entry size must match the 3 bytes written before the entry is put.
			entry.setSize(3);
			out.putArchiveEntry(entry);
			out.write("tar".getBytes());
			out.closeArchiveEntry();
		}
		// The gzip output is named g.mp3.gz and is expected back as g.mp3.
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "g.mp3.gz")))) {
			out.write("gz".getBytes());
		}
		try (SevenZOutputFile out = new SevenZOutputFile(new File(dir, "c.7z"))) {
			SevenZArchiveEntry entry = new SevenZArchiveEntry();
			entry.setName("s.mp4");
			out.putArchiveEntry(entry);
			out.write("7z".getBytes());
			out.closeArchiveEntry();
		}
		Files.write(new File(dir, "d.rar").toPath(), storedRar("r.mp3", "rar".getBytes()));
		ArrayList<LocalItemInfo> archives = new ArrayList<LocalItemInfo>();
		for (String name : new String[] { "a.tar", "g.mp3.gz", "c.7z", "d.rar" })
			archives.add(new LocalItemInfo(new File(dir, name)));
		// Decompression is called on the activity directly, with all four archives and their
		// folder as the target.
		app.performDecompressItemsWithOption(archives, dir.getPath(), null);
		// Only r.mp3 is waited for; the loop below then reads all four outputs, so they must exist
		// by then.
		Host.until(() -> new File(dir, "r.mp3").exists());
		for (String[] out : new String[][] { { "t.mp3", "tar" }, { "g.mp3", "gz" }, { "s.mp4", "7z" }, { "r.mp3", "rar" } })
			assertEquals(out[1], new String(Files.readAllBytes(new File(dir, out[0]).toPath())));
	}

	/** A RAR 4 archive holding one stored (uncompressed) file. */
	static byte[] storedRar(String name, byte[] data) {
		// The data's CRC goes into the file header before the loop below resets and reuses the
		// same CRC object for the headers.
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteBuffer file = ByteBuffer.allocate(32 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
		// The puts fill exactly 32 bytes before the name, matching the allocated size when each
		// name character is one byte.
		file.putShort((short) 0).put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + name.length()))
				.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0)
				.put((byte) 20).put((byte) 0x30).putShort((short) name.length()).putInt(0x20).put(name.getBytes());
		ByteBuffer main = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
		// The puts fill 7 of the 13 bytes; the remaining ones stay zero.
		main.putShort((short) 0).put((byte) 0x73).putShort((short) 0).putShort((short) 13);
		ByteArrayOutputStream rar = new ByteArrayOutputStream();
		// A fixed 7-byte marker starts the output, followed by the main header, the file header
		// and then the raw data.
		rar.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 }, 0, 7);
		for (ByteBuffer header : new ByteBuffer[] { main, file }) {
			crc.reset();
			// Each header's first two bytes are filled last with the low 16 bits of the CRC32 over
			// the rest of that header.
			crc.update(header.array(), 2, header.capacity() - 2);
			header.putShort(0, (short) crc.getValue());
			rar.write(header.array(), 0, header.capacity());
		}
		rar.write(data, 0, data.length);
		return rar.toByteArray();
	}

	@Test
	public void openInOtherAppShowsAChooser() throws Exception {
		select("notes.txt");
		press(R.id.actionOpenIn);
		// The activity starts a chooser whose EXTRA_INTENT holds the view intent for the selected
		// file, typed text/plain.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(new File(storage, "notes.txt").getPath(), view.getData().getPath());
	}

	@Test
	public void tappingASongOpensThePlayer() throws Exception {
		tap("song.mp3");
		Host.until(() -> app.getMediaPlayerInstance() != null);
		// While the player shows, the main content container is hidden.
		assertEquals(View.GONE, app.findViewById(R.id.main_content_container).getVisibility());
		assertEquals(new File(storage, "song.mp3").getPath(), app.getMediaPlayerInstance().getCurrentSong());
	}

	@Test
	public void addToANewPlaylist() throws Exception {
		select("song.mp3");
		press(R.id.actionAddToPlaylist);
		Host.idle();
		// The new playlist named here becomes row 0 of the popover list, which must be selected
		// before the add button saves the song into it.
		press(popover(), app.getString(R.string.NewPlaylist));
		answer("Mix");
		ListView playlists = (ListView) popover().findViewById(R.id.listviewSubtitleSettings);
		shadowOf(playlists).performItemClick(0);
		Host.idle();
		press(popover(), app.getString(R.string.AddtothisPlaylist));
		PlaylistItem saved = PlaylistsManagerFragment.loadFromPreferences(app).get(0);
		assertEquals("Mix", saved.getName());
		assertEquals(new File(storage, "song.mp3").getPath(), saved.getPlaylistItems().get(0).getPath());
	}
}
