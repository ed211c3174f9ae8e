package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.ProgressDialogFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsFragment;
import com.zendatia.BUZZPlayer.settings.SettingsNetworkFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
 * The server tab's jobs against a WebDAV counterpart on loopback, discovery of a WebDAV service,
 * and the Java side of an SMB share (its answers come from a test double of the native helper).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<BUZZPlayer> controller;
	private BUZZPlayer activity;
	private DavResponder dav;
	private File share;

	@Before
	public void setUp() throws Exception {
		share = tmp.newFolder("srv", "share");
		new File(share, "Movies").mkdir();
		Files.write(new File(share, "Movies/clip.mp4").toPath(), data(30000));
		Files.write(new File(share, "intro.mp4").toPath(), data(5000));
		dav = new DavResponder(share.getParentFile());
		controller = Robolectric.buildActivity(BUZZPlayer.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause();
		dav.close();
	}

	@Test
	public void davTabListsItsFolder() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		until(() -> names(tab).equals(Arrays.asList("Movies", "intro.mp4")));
		assertEquals(5000, item(tab, "intro.mp4").getSize());
		assertTrue(item(tab, "Movies").isDirectory());
	}

	@Test
	public void davOpensSubfolder() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		tab.openFolder(item(tab, "Movies"));
		idle();
		SMBServerContentBrowser sub = (SMBServerContentBrowser) tabs().getTabManager().getCurrentFragmentsStack().peek();
		until(() -> names(sub).equals(Collections.singletonList("clip.mp4")));
	}

	@Test
	public void davCreatesFolder() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		tab.onCreateNewFolder();
		answerLatestDialog("New Folder");
		assertTrue(new File(share, "New Folder").isDirectory());
	}

	@Test
	public void davRenames() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		tab.onRenameItem(item(tab, "intro.mp4"));
		answerLatestDialog("opening.mp4");
		assertTrue(new File(share, "opening.mp4").isFile());
		assertFalse(new File(share, "intro.mp4").exists());
	}

	@Test
	public void davDeletesOnlyWhenAllowed() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		ArrayList<ShareItemInfo> items = new ArrayList<ShareItemInfo>(Collections.singletonList(item(tab, "Movies")));
		tab.onDeleteItems(items);
		assertEquals(CommonUtility.getLocalizedString(R.string.DeleteFromServerInformation),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(new File(share, "Movies").exists());

		SettingsNetworkFragment.setCheckAllowToDeleteFilesFromServerPreference(true);
		tab.onDeleteItems(items);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(share, "Movies").exists());
	}

	@Test
	public void davUploadsLocalFileWithProgress() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		byte[] content = data(200000);
		startUpload(tab, content);
		until(() -> !(Boolean) field(tab, "mIsUploading"));
		assertArrayEquals(content, Files.readAllBytes(new File(share, "upload me.mp4").toPath()));
		assertEquals((long) content.length, field(tab, "mUploadProgress"));
	}

	@Test
	public void davUploadCancelAbortsThePut() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		dav.putGate = new CountDownLatch(1);
		startUpload(tab, data(200000));
		assertTrue(dav.putStarted.await(10, TimeUnit.SECONDS));
		idle();
		ProgressDialogFragment progress = (ProgressDialogFragment) tab.getFragmentManager().findFragmentByTag("upload_progress_dialog");
		progress.getDialog().findViewById(R.id.panel_container).performClick();
		// The put returns while the server still holds the request: abort cut it.
		until(() -> field(tab, "mSardineUploader") == null);
		dav.putGate.countDown();
	}

	@Test
	public void davDownloadsFileAndFolderToDevice() throws Exception {
		SMBServerContentBrowser tab = openServer(dav.url() + "/share", "u", "p");
		until(() -> names(tab).size() == 2);
		File dest = tmp.newFolder("downloads");
		CommonUtility.addCurrentPathToPrefs(dest.getPath(), "currentDestinationFolder");
		tab.onCopyToFolder(new ArrayList<ShareItemInfo>(Arrays.asList(item(tab, "Movies"), item(tab, "intro.mp4"))));
		idle();
		activity.getPopoverFragment().mRightToolbarButtonOnclickListerner.onClick(null);
		until(() -> activity.m_Copiers.isEmpty());
		assertArrayEquals(data(5000), Files.readAllBytes(new File(dest, "intro.mp4").toPath()));
		assertArrayEquals(data(30000), Files.readAllBytes(new File(dest, "Movies/clip.mp4").toPath()));
	}

	@Test
	public void bonjourWebdavServiceShowsUnderShared() throws Exception {
		until(() -> field(activity, "listener") != null);
		// The listener lists only non-loopback addresses; 0.0.0.0 is one that leads nowhere else.
		final InetAddress any = InetAddress.getByAddress(new byte[4]);
		String type = "_webdav._tcp.local.";
		ServiceInfo info = new ServiceInfoImpl(type, "Office\\032Disk", "", 8080, 0, 0, false, "") {
			@Override
			public InetAddress[] getInetAddresses() {
				return new InetAddress[] { any };
			}
		};
		((ServiceListener) field(activity, "listener")).serviceResolved(
				new ServiceEventImpl((JmDNSImpl) field(activity, "jmdns"), type, "Office\\032Disk", info));
		ServerItemInfo found = activity.m_SharedServers.get(activity.m_SharedServers.size() - 1);
		assertEquals("Office Disk", found.getShareName());
		assertEquals("dav://0.0.0.0:8080", found.getShareFullPath());
		assertEquals(4, found.getShareTypeServer());
	}

	@Test
	public void smbLoginPromptThenListingIsParsed() throws Exception {
		activity.m_ServerBrowser = new BUZZNetworkItemsHelper() {
			@Override
			public String getSMBItemsFromShares(String path, String user, String password) {
				return !"u".equals(user) || !"p".equals(password) ? "2"
						: "1;Films;" + path + "\n8;a.mkv;" + path + ";2048;1700000000\n8;.DS_Store;" + path + ";6;1700000000\n";
			}
		};
		SMBServerContentBrowser tab = openServer("smb://127.0.0.1/share", null, null);
		untilDialog(R.string.AuthenticationRequired);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.usenametext)).setText("u");
		((EditText) login.findViewById(R.id.passwordtext)).setText("p");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		until(() -> names(tab).equals(Arrays.asList("Films", "a.mkv")));
		ShareItemInfo movie = item(tab, "a.mkv");
		assertEquals("smb://127.0.0.1/share/a.mkv", movie.getShareFullPath(false, false));
		assertEquals(2048, movie.getSize());
		assertEquals(new Date(1700000000000L), movie.getDate());
		assertTrue(item(tab, "Films").isDirectory());
	}

	@Test
	public void smbErrorCodeShowsItsDialog() throws Exception {
		activity.m_ServerBrowser = new BUZZNetworkItemsHelper() {
			@Override
			public String getSMBItemsFromShares(String path, String user, String password) {
				return "2";
			}
		};
		openServer("smb://127.0.0.1/share", "u", "wrong");
		untilDialog(R.string.AuthenticationError);
	}

	private SMBServerContentBrowser openServer(String link, String user, String password) {
		ServerItemInfo server = new ServerItemInfo();
		server.setShareName("test server");
		server.setShareLink(link);
		server.setUserName(user);
		server.setPassword(password);
		activity.btnAddSMBServerContentBrowser(server);
		idle();
		return (SMBServerContentBrowser) tabs().getTabManager().getCurrentFragmentsStack().peek();
	}

	/** Picks one local file in the upload popover and confirms, as the user does. */
	private void startUpload(SMBServerContentBrowser tab, byte[] content) throws Exception {
		File local = tmp.newFolder("local");
		Files.write(new File(local, "upload me.mp4").toPath(), content);
		CommonUtility.addCurrentPathToPrefs(local.getPath(), BrowseSubtitleFileFragment.KEY_CURRENT_LOCAL_FOLDER_FOR_UPLOAD);
		tab.onUploadItems(null);
		idle();
		BrowseSubtitleFileFragment picker = (BrowseSubtitleFileFragment) activity.getPopoverFragment().topFragment();
		until(() -> picker.m_ItemInfos != null && picker.m_ItemInfos.size() == 1);
		picker.cellClicked(0);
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
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	private TabsFragment tabs() {
		return (TabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
	}

	private static List<String> names(SMBServerContentBrowser browser) {
		List<String> names = new ArrayList<String>();
		for (ShareItemInfo item : browser.m_ItemInfos == null ? new ArrayList<ShareItemInfo>() : new ArrayList<ShareItemInfo>(browser.m_ItemInfos))
			names.add(item.getName());
		Collections.sort(names);
		return names;
	}

	private static ShareItemInfo item(SMBServerContentBrowser browser, String name) {
		for (ShareItemInfo item : new ArrayList<ShareItemInfo>(browser.m_ItemInfos))
			if (item.getName().equals(name))
				return item;
		throw new AssertionError("no item " + name);
	}

	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] data(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte) (i * 31 + i / 251);
		return bytes;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
