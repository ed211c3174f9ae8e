/*
 * Drives the downloads popover and the open-URL popover against a DavResponder that serves a
 * temporary share on loopback. Before each test, setUp builds a share holding Movies and "holiday
 * film.mp4" at its root, serves it, creates the storage's Download folder as the destination, and
 * starts the activity. Download tests open the share through NetworkTest, start copies into dest,
 * wait on the activity's m_Copiers until it is empty, and then compare the bytes. The URL tests
 * fetch from the same responder over plain http.
 */
package com.zendatia.BUZZPlayer;

import static com.zendatia.BUZZPlayer.Host.idle;
import static com.zendatia.BUZZPlayer.Host.until;
import static com.zendatia.BUZZPlayer.NetworkTest.data;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.settings.SettingsFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The downloads popover (downloads from a WebDAV counterpart on loopback) and the open network
 * URL popover.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAndUrlTest {
	/**
	 * Each test gets a fresh share folder, which is removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<BUZZPlayer> controller;
	private BUZZPlayer activity;
	private DavResponder dav;
	private File dest;

	@Before
	public void setUp() throws Exception {
		File root = tmp.getRoot();
		new File(root, "share/Movies").mkdirs();
		// Each file's content comes from data(n), so a download can be checked byte for byte
		// against data of the same size.
		Files.write(new File(root, "share/Movies/clip.mp4").toPath(), data(30000));
		Files.write(new File(root, "share/Movies/my clip.mp4").toPath(), data(20000));
		Files.write(new File(root, "share/holiday film.mp4").toPath(), data(200000));
		dav = new DavResponder(root);
		dest = new File(Environment.getExternalStorageDirectory(), "Download");
		dest.mkdirs();
		controller = Robolectric.buildActivity(BUZZPlayer.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause();
		dav.close();
	}

	@Test
	public void downloadCancelledThenResumed() throws Exception {
		// With no permits, the server holds the GET before it sends any headers, so the download
		// stays running until the test releases permits.
		dav.getSteps = new Semaphore(0);
		startDownloads("holiday film.mp4");
		ListView list = openDownloads();
		dav.getSteps.release(); // the first half arrives while the list is shown
		// The list takes in the running download at its first progress report.
		DownloadsFragment downloads = (DownloadsFragment) activity.getPopoverFragment().topFragment();
		until(() -> (Integer) NetworkTest.field(downloads, "m_nCopiers") == 1);
		// Row 1 is taken as the running download's row, so cancelling there stops the copy
		// halfway.
		row(list, 1).findViewById(R.id.btnCancel).performClick();
		// Surplus permits let the cancelled GET finish sending, so the server thread is not left
		// blocked.
		dav.getSteps.release(100);
		until(() -> activity.m_Copiers.isEmpty() && downloads.m_ItemsRecent.size() == 1);
		View cancelled = row(list, 2);
		assertEquals(CommonUtility.getLocalizedString(R.string.cancelled), text(cancelled, R.id.bottomtextaction));
		// The retried download is checked under "holiday film 1.mp4".
		cancelled.findViewById(R.id.btnRefesh).performClick();
		until(() -> activity.m_Copiers.isEmpty() && new File(dest, "holiday film 1.mp4").length() == 200000);
		assertArrayEquals(data(200000), Files.readAllBytes(new File(dest, "holiday film 1.mp4").toPath()));
	}

	@Test
	public void finishedDownloadsRevealedDeletedAndCleared() throws Exception {
		// Downloading a file and a folder together gives two finished entries in the list.
		startDownloads("holiday film.mp4", "Movies"); // a space in the name reaches the server encoded
		until(() -> activity.m_Copiers.isEmpty());
		assertArrayEquals(data(200000), Files.readAllBytes(new File(dest, "holiday film.mp4").toPath()));
		ListView list = openDownloads();
		assertEquals(4, list.getAdapter().getCount());
		// The two finished items may appear in either order, so the file's row is found by its
		// name.
		int fileRow = "holiday film.mp4".equals(text(row(list, 2), R.id.toptext)) ? 2 : 3;
		assertEquals(CommonUtility.getLocalizedString(R.string.finished), text(row(list, fileRow), R.id.bottomtextaction));
		row(list, fileRow).findViewById(R.id.btnReveal).performClick();
		// Running the looper's clock 2 s ahead lets the delayed steps of Reveal run before the
		// local tab is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		BUZZLocalFileBrowser local = (BUZZLocalFileBrowser) activity.getTopTabFragment();
		// The canonical path is compared, since the browser may report a resolved form of the
		// storage path.
		assertEquals(dest.getCanonicalPath(), local.getCurrentPath());
		until(() -> LocalFilesTest.names(local).contains("holiday film.mp4"));

		list = openDownloads();
		row(list, 2).findViewById(R.id.btnDelete).performClick();
		// Deleting one finished entry leaves three rows, and the right bar button then clears the
		// list down to two.
		assertEquals(3, list.getAdapter().getCount());
		((DownloadsFragment) activity.getPopoverFragment().topFragment()).getRightBarButtonItem().mClickListener.onClick(null);
		assertEquals(2, list.getAdapter().getCount());
	}

	/** A file whose name holds a space arrives intact when its folder is downloaded. */
	@Test
	public void folderDownloadKeepsAFileWithASpace() throws Exception {
		startDownloads("Movies");
		until(() -> activity.m_Copiers.isEmpty());
		assertArrayEquals(data(20000), Files.readAllBytes(new File(dest, "Movies/my clip.mp4").toPath()));
	}

	/** A URL whose media name is followed by a query string is still known by its extension. */
	@Test
	public void urlWithAQueryStringKeepsItsType() {
		String url = "http://127.0.0.1/clip";
		assertTrue(BUZZPlayer.isVideoFileType(url + ".mp4?token=1"));
		assertTrue(BUZZPlayer.isPopularVideoFileType(url + ".mkv?token=1"));
		assertTrue(BUZZPlayer.isAudioFileType(url + ".mp3?token=1"));
		assertTrue(BUZZPlayer.isSubtitleFileType(url + ".srt?token=1"));
		assertTrue(BUZZPlayer.isImageFileType(url + ".jpg?token=1"));
		assertTrue(BUZZPlayer.isCompressedFileType(url + ".zip?token=1"));
	}

	@Test
	public void openNetworkUrlPlaysIt() throws Exception {
		BUZZAddNetworkFileActivity popover = openUrlPopover("http://127.0.0.1:" + dav.url().split(":")[2] + "/share/Movies/clip.mp4");
		popover.getView().findViewById(R.id.bttOk).performClick();
		// Delayed posts due within 400 ms run, so the player can start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		TextView path = (TextView) Host.playing(activity).getView().findViewById(R.id.buzz_player_song_path);
		until(() -> path.getText().toString().contains("clip.mp4"));
	}

	@Test
	public void openNetworkUrlRefusesUnknownProtocol() throws Exception {
		BUZZAddNetworkFileActivity popover = openUrlPopover("file:///sdcard/intro.mp4");
		popover.getView().findViewById(R.id.bttOk).performClick();
		idle();
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("buzzplayer://"));
		assertTrue(activity.getPopoverFragment().topFragment() == popover);
	}

	// Settings opened while the downloads popover shows: the settings popover stays shown once the downloads one is gone.
	@Test
	public void popoverOpenedOverTheDownloadsPopoverStaysShown() throws Exception {
		openDownloads();
		Host.tap(activity, R.id.toolbar_button_settings);
		idle();
		assertTrue(activity.isShowingPopover());
		assertTrue(activity.getPopoverFragment().topFragment() instanceof SettingsFragment);
		assertTrue(activity.getPopoverFragment().isAdded());
	}

	/** Opens the share's tab and downloads the named items into the storage's Download folder. */
	private void startDownloads(String... names) throws Exception {
		// The responder's login is unset, so it accepts any credentials, including "u" and "p".
		SMBServerContentBrowser tab = NetworkTest.openServer(activity, dav.url() + "/share", "u", "p");
		// The share root holds two entries, Movies and the film, so a listing of two means the tab
		// has loaded.
		until(() -> NetworkTest.names(tab).size() == 2);
		NetworkTest.download(activity, tab, dest, names);
	}

	private ListView openDownloads() throws InterruptedException {
		Host.tap(activity, R.id.toolbar_button_downloads);
		return (ListView) activity.getPopoverFragment().topFragment().getView().findViewById(android.R.id.list);
	}

	private BUZZAddNetworkFileActivity openUrlPopover(String url) throws InterruptedException {
		Host.connectWifi();
		Host.tap(activity, R.id.toolbar_button_internet_browser);
		BUZZAddNetworkFileActivity popover = (BUZZAddNetworkFileActivity) activity.getPopoverFragment().topFragment();
		((EditText) popover.getView().findViewById(R.id.urlNetwork)).setText(url);
		return popover;
	}

	private static View row(ListView list, int position) {
		// Building the row with no view to reuse makes it reflect the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
