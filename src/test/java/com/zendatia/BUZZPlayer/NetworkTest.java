/*
 * Runs the app's network screens under Robolectric against a temporary folder tree served over
 * loopback by a WebDAV responder: the server list, the add-server form, Bonjour discovery and a
 * server tab's listing, folder, rename, delete, upload and download jobs. Each test starts from
 * setUp's share, which holds Movies/clip.mp4 (30000 bytes) and intro.mp4 (5000 bytes), and ends
 * with tearDown. The static helpers open a tab straight from a ServerItemInfo, walk long-press
 * menus by entry id, read list rows and tab item names, and reach private fields by reflection.
 * Background work is awaited with Host.until and Host.idle before any assertion.
 */
package com.zendatia.BUZZPlayer;

import static com.zendatia.BUZZPlayer.Host.idle;
import static com.zendatia.BUZZPlayer.Host.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.ProgressDialogFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsFragment;
import com.zendatia.BUZZPlayer.settings.SettingsNetworkFragment;
import com.zendatia.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceEventImpl;
import javax.jmdns.impl.ServiceInfoImpl;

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
 * The server list and its form, discovery, and the server tab's jobs against a WebDAV counterpart
 * on loopback; the SMB side runs on the native stand-in's answers (and, for a listing, on one the
 * test gives in the engine's place).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * JUnit makes a fresh temporary folder for each test, so the share and any downloads or local
	 * upload folders start empty every time.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<BUZZPlayer> controller;
	private BUZZPlayer activity;
	private DavResponder dav;
	private File share;

	@Before
	public void setUp() throws Exception {
		// Creates tmp/srv/share; the responder serves srv, so every server link must end in
		// "/share" to reach these files.
		share = tmp.newFolder("srv", "share");
		new File(share, "Movies").mkdir();
		// Contents come from data(n), so later checks can rebuild the expected bytes by calling
		// data(n) again.
		Files.write(new File(share, "Movies/clip.mp4").toPath(), data(30000));
		Files.write(new File(share, "intro.mp4").toPath(), data(5000));
		dav = new DavResponder(share.getParentFile());
		// setup() drives the activity through create, start and resume, so its views and tabs
		// exist before any test taps them.
		controller = Robolectric.buildActivity(BUZZPlayer.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// The activity is paused before the responder is closed.
		controller.pause();
		dav.close();
	}

	@Test
	public void connectToServerNeedsANetwork() throws Exception {
		// No Host.connectWifi call comes first here, so the connect button finds no network and
		// shows the NoNetworkBrowser alert instead of the popover.
		Host.tap(activity, R.id.toolbar_button_connect_to_server);
		assertEquals(CommonUtility.getLocalizedString(R.string.NoNetworkBrowser),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.isShowingPopover());
	}

	@Test
	public void serverListOpensTabEditsAndDeletes() throws Exception {
		// Saved before the list opens, so row 1, just under the "Connected servers" header at row
		// 0, shows this server's name.
		BUZZNetworkFileBrowser.addConnectedServerToPreference(server(dav.url() + "/share", "u", "p"));
		BUZZNetworkFileBrowser list = openServerList();
		assertEquals("test server", rows(list).get(1));
		// Position 1 is the saved server; idleFor lets the main looper run posts delayed up to 300
		// ms, which opens its tab.
		grid(list).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		SMBServerContentBrowser tab = currentTab(activity);
		until(() -> names(tab).equals(Arrays.asList("Movies", "intro.mp4")));

		list = openServerList();
		longPress(list, 1, 0); // Edit
		ServerInfoFragment form = (ServerInfoFragment) activity.getPopoverFragment().topFragment();
		assertEquals("127.0.0.1:" + dav.url().split(":")[2], text(form, R.id.editServerAddress));
		assertEquals("share", text(form, R.id.editServerPath));
		((EditText) form.getView().findViewById(R.id.editServerName)).setText("Office");
		form.getRightBarButtonItem().mClickListener.onClick(null); // Done: back to the list
		idle();
		// assertSame checks that the same list fragment comes back on top, and that no new one was
		// pushed.
		assertSame(list, activity.getPopoverFragment().topFragment());
		assertEquals("Office", rows(list).get(1));
		longPress(list, 1, 1); // Delete
		// Once the last server is deleted, the loader returns null rather than an empty list.
		assertNull(BUZZNetworkFileBrowser.loadConnectedServersFromPreferences());
		assertEquals(Arrays.asList("Connected servers (0 item)", "Shared servers (0 item)"), rows(list));
	}

	@Test
	public void newWebdavServerIsSavedAndListed() throws Exception {
		ServerInfoFragment form = newServerForm();
		((EditText) form.getView().findViewById(R.id.editServerName)).setText("Office");
		((EditText) form.getView().findViewById(R.id.editServerAddress)).setText("127.0.0.1:8080");
		((EditText) form.getView().findViewById(R.id.editServerPath)).setText("share");
		((EditText) form.getView().findViewById(R.id.editServerUser)).setText("u");
		((EditText) form.getView().findViewById(R.id.editServerPassword)).setText("p");
		form.getRightBarButtonItem().mClickListener.onClick(null);
		idle();
		BUZZNetworkFileBrowser list = (BUZZNetworkFileBrowser) activity.getPopoverFragment().topFragment();
		assertEquals("Office", rows(list).get(1));
		ServerItemInfo saved = BUZZNetworkFileBrowser.loadConnectedServersFromPreferences().get(0);
		assertEquals("dav://127.0.0.1:8080/share", saved.getShareFullPath());
		assertEquals("u", saved.getUserName());
		assertEquals("p", saved.getPassword());
	}

	@Test
	public void serverFormRefusesEmptyAddress() throws Exception {
		ServerInfoFragment form = newServerForm();
		// Done is pressed with every field left empty.
		form.getRightBarButtonItem().mClickListener.onClick(null);
		idle();
		assertEquals(CommonUtility.getLocalizedString(R.string.EmptyServerAddressMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The form stays on top and nothing is saved.
		assertTrue(activity.getPopoverFragment().topFragment() == form);
		assertNull(BUZZNetworkFileBrowser.loadConnectedServersFromPreferences());
	}

	@Test
	public void bonjourWebdavServiceShowsUnderShared() throws Exception {
		BUZZNetworkFileBrowser list = openServerList();
		// The discovery listener is set on the activity only after the list opens; until polls the
		// private field until it is non-null.
		until(() -> field(activity, "listener") != null);
		// The listener lists only non-loopback IPv4 addresses. 192.0.2.1 is a documentation
		// address (RFC 5737) that nothing here contacts: the service is only listed.
		final InetAddress address = InetAddress.getByAddress(new byte[] { (byte) 192, 0, 2, 1 });
		String type = "_webdav._tcp.local.";
		// Overriding getInetAddresses hands the listener an address without any lookup. The DNS-SD
		// escape \032 is a space, so the row shows "Office Disk".
		ServiceInfo info = new ServiceInfoImpl(type, "Office\\032Disk", "", 8080, 0, 0, false, "") {
			@Override
			public InetAddress[] getInetAddresses() {
				return new InetAddress[] { address };
			}
		};
		((ServiceListener) field(activity, "listener")).serviceResolved(
				new ServiceEventImpl((JmDNSImpl) field(activity, "jmdns"), type, "Office\\032Disk", info));
		// Lets the posted list update run on the main looper.
		idle();
		// The SMB and UPnP lookups of the native stand-in find none: the service is the one shared.
		assertEquals(Arrays.asList("Connected servers (0 item)", "Shared servers (1 item)", "Office Disk"), rows(list));
		ServerItemInfo found = (ServerItemInfo) grid(list).getAdapter().getItem(2);
		// The service gives no path, so the link has only scheme, address and the service's port.
		assertEquals("dav://192.0.2.1:8080", found.getShareFullPath());
		assertEquals(4, found.getShareTypeServer());
	}

	@Test
	public void passwordDavShareAsksLoginThenListsAndOpensSubfolder() throws Exception {
		dav.login = "u:p";
		// User and password are null, so with a login set on the responder the tab has to ask for
		// credentials.
		SMBServerContentBrowser tab = openServer(activity, dav.url() + "/share", null, null);
		untilDialog(R.string.AuthenticationRequired);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.usenametext)).setText("u");
		((EditText) login.findViewById(R.id.passwordtext)).setText("p");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		until(() -> names(tab).equals(Arrays.asList("Movies", "intro.mp4")));
		assertEquals(5000, item(tab, "intro.mp4").getSize());
		// The credentials typed into the dialog are stored with the server in preferences.
		assertEquals("u", BUZZNetworkFileBrowser.loadConnectedServersFromPreferences().get(0).getUserName());

		// A folder's cell opens a new browser pushed onto the tab's stack; currentTab reads the
		// top of that stack.
		tab.cellClicked(tab.getCurrentItemList().indexOf(item(tab, "Movies")));
		idle();
		SMBServerContentBrowser sub = currentTab(activity);
		until(() -> names(sub).equals(Collections.singletonList("clip.mp4")));
	}

	@Test
	public void smbListingIsParsed() throws Exception {
		// The test answers in the native engine's place, as an SMB server listing would.
		activity.m_ServerBrowser = new BUZZNetworkItemsHelper() {
			@Override
			public String getSMBItemsFromShares(String path, String user, String password) {
				// A line may end after the size, with no date.
				return "1;Films;" + path + "\n8;b.mkv;" + path + ";100\n8;a.mkv;" + path + ";2048;1700000000\n8;.DS_Store;" + path + ";6;1700000000\n";
			}
		};
		SMBServerContentBrowser tab = openServer(activity, "smb://127.0.0.1/share", "u", "p");
		until(() -> names(tab).equals(Arrays.asList("Films", "a.mkv", "b.mkv")));
		assertEquals(100, item(tab, "b.mkv").getSize());
		ShareItemInfo movie = item(tab, "a.mkv");
		assertEquals("smb://127.0.0.1/share/a.mkv", movie.getShareFullPath(false, false));
		assertEquals(2048, movie.getSize());
		// The listing gives the date in seconds: 1700000000 s becomes Date(1700000000000 ms).
		assertEquals(new Date(1700000000000L), movie.getDate());
		assertTrue(item(tab, "Films").isDirectory());
	}

	@Test
	public void smbShareShowsTheEngineErrorCode() throws Exception {
		// m_ServerBrowser is left as it is, and the engine's error reply surfaces as a
		// ConnectionError dialog.
		openServer(activity, "smb://127.0.0.1/share", "u", "p");
		untilDialog(R.string.ConnectionError);
	}

	@Test
	public void rememberAndForgetThisPath() throws Exception {
		SMBServerContentBrowser tab = openServer(activity, dav.url() + "/share", "u", "p");
		// The listing loads in the background; indexOf in item() needs the items to be present
		// first.
		until(() -> names(tab).size() == 2);
		tab.cellClicked(tab.getCurrentItemList().indexOf(item(tab, "Movies")));
		idle();
		SMBServerContentBrowser sub = currentTab(activity);
		until(() -> names(sub).size() == 1);
		// The first call saves the open folder as a server named "Movies (test server)", which
		// becomes row 1 of the list.
		menu(sub, "clip.mp4", R.id.actionRememberThisPath);
		assertEquals("Movies (test server)", rows(openServerList()).get(1));
		// Closes the server list popover so the next long-press menu acts on the tab.
		activity.closePopover(false);
		idle();
		// Picking the same entry again for the remembered path removes it, leaving the preferences
		// null.
		menu(sub, "clip.mp4", R.id.actionRememberThisPath);
		assertNull(BUZZNetworkFileBrowser.loadConnectedServersFromPreferences());
	}

	@Test
	public void davNewFolderAndRename() throws Exception {
		dav.login = "u:p";
		SMBServerContentBrowser tab = openServer(activity, dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		// New Folder is reached from any item's menu; answerLatestDialog types the name and
		// confirms.
		menu(tab, "intro.mp4", R.id.actionNewFolder);
		answerLatestDialog("New Folder");
		assertTrue(new File(share, "New Folder").isDirectory());
		// The tab reloads after the folder is made, so it shows three items.
		until(() -> names(tab).size() == 3);
		menu(tab, "intro.mp4", R.id.actionRename);
		answerLatestDialog("opening.mp4");
		assertTrue(new File(share, "opening.mp4").isFile());
		assertFalse(new File(share, "intro.mp4").exists());
	}

	@Test
	public void davDeletesOnlyWhenAllowed() throws Exception {
		SMBServerContentBrowser tab = openServer(activity, dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		// Deleting from the server is off by default, so the menu shows an information dialog and
		// the folder stays.
		menu(tab, "Movies", R.id.actionDelete);
		assertEquals(CommonUtility.getLocalizedString(R.string.DeleteFromServerInformation),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(new File(share, "Movies").exists());

		// With the setting on, the same entry asks for confirmation, and the positive button
		// deletes the folder recursively.
		SettingsNetworkFragment.setCheckAllowToDeleteFilesFromServerPreference(true);
		menu(tab, "Movies", R.id.actionDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(share, "Movies").exists());
	}

	@Test
	public void davUploadsLocalFileWithProgress() throws Exception {
		SMBServerContentBrowser tab = openServer(activity, dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		byte[] content = data(200000);
		startUpload(tab, content);
		// mIsUploading goes back to false when the job ends. mUploadProgress then holds the bytes
		// sent, here all 200000.
		until(() -> !(Boolean) field(tab, "mIsUploading"));
		assertArrayEquals(content, Files.readAllBytes(new File(share, "upload me.mp4").toPath()));
		assertEquals((long) content.length, field(tab, "mUploadProgress"));
	}

	@Test
	public void davUploadCancelAbortsThePut() throws Exception {
		SMBServerContentBrowser tab = openServer(activity, dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		// The gate holds the PUT on the responder until countDown. putStarted shows that the
		// request reached it, so the cancel lands mid-transfer.
		dav.putGate = new CountDownLatch(1);
		startUpload(tab, data(200000));
		assertTrue(dav.putStarted.await(10, TimeUnit.SECONDS));
		idle();
		ProgressDialogFragment progress = (ProgressDialogFragment) tab.getFragmentManager().findFragmentByTag("upload_progress_dialog");
		// A tap on the progress dialog's panel cancels the upload.
		progress.getDialog().findViewById(R.id.panel_container).performClick();
		// The put returns while the server still holds the request: abort cut it.
		until(() -> field(tab, "mSardineUploader") == null);
		// Released last, after the uploader is cleared, so the held request can finish.
		dav.putGate.countDown();
	}

	@Test
	public void davDownloadsFileAndFolderToDevice() throws Exception {
		dav.login = "u:p";
		SMBServerContentBrowser tab = openServer(activity, dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		File dest = tmp.newFolder("downloads");
		// A folder and a file in one job; the folder is copied with its contents into dest/Movies.
		download(activity, tab, dest, "Movies", "intro.mp4");
		// m_Copiers empties once every copy job has finished.
		until(() -> activity.m_Copiers.isEmpty());
		assertArrayEquals(data(5000), Files.readAllBytes(new File(dest, "intro.mp4").toPath()));
		assertArrayEquals(data(30000), Files.readAllBytes(new File(dest, "Movies/clip.mp4").toPath()));
	}

	/** Opens a server's tab as the server list does when one of its rows is tapped. */
	static SMBServerContentBrowser openServer(BUZZPlayer activity, String link, String user, String password) {
		// Adds the server's tab the way a tap on a row does; idle lets the tab be pushed before
		// currentTab reads it.
		activity.btnAddSMBServerContentBrowser(server(link, user, password));
		idle();
		return currentTab(activity);
	}

	/** Selects the named items in edit mode, taps Download, then the destination's button; leaves edit mode. */
	static void download(BUZZPlayer activity, SMBServerContentBrowser tab, File dest, String... names) throws InterruptedException {
		// Stored under the key the destination picker reads, so it opens on dest and its right
		// toolbar button confirms there.
		CommonUtility.addCurrentPathToPrefs(dest.getPath(), "currentDestinationFolder");
		tab.setEditting(true);
		for (String name : names)
			tab.cellClicked(tab.getCurrentItemList().indexOf(item(tab, name)));
		Host.tap(activity, R.id.actionCopy);
		activity.getPopoverFragment().mRightToolbarButtonOnclickListerner.onClick(null);
		// Edit mode is left after the job is started, so later cell clicks open items again.
		tab.setEditting(false);
		idle();
	}

	/** Long-presses the named item and picks the menu entry with the id. */
	static void menu(SMBServerContentBrowser tab, String name, int actionId) {
		// Entries are matched by id, not position, because the menu's contents depend on the item
		// and the settings.
		tab.cellLongClicked(tab.getCurrentItemList().indexOf(item(tab, name)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = menu.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (((CustomMenuItem) entries.getItem(i)).m_ItemID == actionId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		// Fails the test if the menu has no entry with that id.
		throw new AssertionError("no menu entry " + actionId);
	}

	static SMBServerContentBrowser currentTab(BUZZPlayer activity) {
		TabsFragment tabs = (TabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
		// The current tab's stack holds the browsers it opened; peek gives the one on screen.
		return (SMBServerContentBrowser) tabs.getTabManager().getCurrentFragmentsStack().peek();
	}

	static List<String> names(SMBServerContentBrowser browser) {
		List<String> names = new ArrayList<String>();
		// Iterates a copy of m_ItemInfos; null gives an empty list, so until loops can poll before
		// the first load.
		for (ShareItemInfo item : browser.m_ItemInfos == null ? new ArrayList<ShareItemInfo>() : new ArrayList<ShareItemInfo>(browser.m_ItemInfos))
			names.add(item.getName());
		// Sorted, so assertions don't depend on the order the server lists items in.
		Collections.sort(names);
		return names;
	}

	static ShareItemInfo item(SMBServerContentBrowser browser, String name) {
		for (ShareItemInfo item : new ArrayList<ShareItemInfo>(browser.m_ItemInfos))
			if (item.getName().equals(name))
				return item;
		// A missing name fails the test rather than returning null.
		throw new AssertionError("no item " + name);
	}

	static byte[] data(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte) (i * 31 + i / 251);
		return bytes;
	}

	private static ServerItemInfo server(String link, String user, String password) {
		ServerItemInfo server = new ServerItemInfo();
		// Every server made here is named "test server", the name the list rows and "Movies (test
		// server)" show.
		server.setShareName("test server");
		server.setShareLink(link);
		server.setUserName(user);
		server.setPassword(password);
		return server;
	}

	private BUZZNetworkFileBrowser openServerList() throws InterruptedException {
		// The network must look connected before the tap, or the connect button shows the
		// NoNetworkBrowser alert instead of the list.
		Host.connectWifi();
		Host.tap(activity, R.id.toolbar_button_connect_to_server);
		return (BUZZNetworkFileBrowser) activity.getPopoverFragment().topFragment();
	}

	/** Server list, Add, then the WebDAV row of the server types. */
	private ServerInfoFragment newServerForm() throws InterruptedException {
		// The list's right bar button is Add, which opens the list of server types.
		openServerList().getRightBarButtonItem().mClickListener.onClick(null);
		idle();
		ListView types = (ListView) activity.getPopoverFragment().topFragment().getView().findViewById(R.id.list_add_servers_type);
		// Row 4 of the server types is WebDAV.
		types.performItemClick(null, 4, 4);
		idle();
		return (ServerInfoFragment) activity.getPopoverFragment().topFragment();
	}

	private static GridView grid(BUZZNetworkFileBrowser list) {
		return ((PullToRefreshGridView) list.getView().findViewById(R.id.pull_refresh_grid_network)).getRefreshableView();
	}

	/** The titles the server list shows, headers included. */
	private static List<String> rows(BUZZNetworkFileBrowser list) {
		GridView grid = grid(list);
		List<String> rows = new ArrayList<String>();
		// getView with a null convertView inflates a fresh row at each position, header rows
		// included, and reads its title.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			rows.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString());
		return rows;
	}

	private static void longPress(BUZZNetworkFileBrowser list, int row, int entry) {
		// Calls the long-press listener directly, with the row as both position and id.
		grid(list).getOnItemLongClickListener().onItemLongClick(grid(list), null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	private static String text(ServerInfoFragment form, int id) {
		return ((EditText) form.getView().findViewById(id)).getText().toString();
	}

	/** Picks one local file in the upload popover and confirms, as the user does. */
	private void startUpload(SMBServerContentBrowser tab, byte[] content) throws Exception {
		// TemporaryFolder.newFolder throws if "local" already exists, so startUpload can run only
		// once per test.
		File local = tmp.newFolder("local");
		Files.write(new File(local, "upload me.mp4").toPath(), content);
		// The upload picker opens in the folder stored under this key, so it lists just the one
		// file.
		CommonUtility.addCurrentPathToPrefs(local.getPath(), BrowseSubtitleFileFragment.KEY_CURRENT_LOCAL_FOLDER_FOR_UPLOAD);
		menu(tab, "intro.mp4", R.id.actionUpload);
		BrowseSubtitleFileFragment picker = (BrowseSubtitleFileFragment) activity.getPopoverFragment().topFragment();
		until(() -> picker.m_ItemInfos != null && picker.m_ItemInfos.size() == 1);
		picker.cellClicked(0);
		// The popover's left toolbar button confirms the picked file and starts the upload.
		activity.getPopoverFragment().mLeftToolbarButtonOnclickListerner.onClick(null);
	}

	private void answerLatestDialog(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void untilDialog(int titleId) throws InterruptedException {
		final String title = CommonUtility.getLocalizedString(titleId);
		// String.valueOf turns a missing title into "null", so polling never throws before the
		// dialog has a title.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField searches only the runtime class, so a field declared in a
			// superclass ends in an AssertionError.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
