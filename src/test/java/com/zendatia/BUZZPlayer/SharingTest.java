package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.settings.SettingsFileSharingFragment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The sharing popover (toolbar Share server): its two servers, what other devices get, the connect prompt. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	private static final String kForm = "Content-Type: multipart/form-data; boundary=----XyZ\r\n";
	// HomePageHandler keeps the storage path of the first run that loads it: one folder for all tests here.
	private static final File kStorage = new File("target/sharing-storage").getAbsoluteFile();
	private BUZZPlayer player;
	private ServiceController<HTTPService> service;

	@Before
	public void setUp() throws IOException {
		if (kStorage.exists())
			Files.walk(kStorage.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		kStorage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(kStorage.toPath());
		player = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
	}

	@After
	public void tearDown() {
		if (HTTPService.sharedInstance != null)
			service.destroy();
	}

	/** On a Wi-Fi network: toolbar Share server, then a tap on one of the popover's switches. */
	private Switch flip(int switchId) throws InterruptedException {
		if (player.findViewById(switchId) == null) {
			Host.connectWifi();
			Host.tap(player, R.id.toolbar_button_share_server);
		}
		Switch swt = (Switch) player.findViewById(switchId);
		swt.performClick();
		return swt;
	}

	/** The host's part: Android runs the service the popover started. */
	private void runStartedService() {
		service = Robolectric.buildService(HTTPService.class, shadowOf(player).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String http(String method, String path, String headers, String body) throws Exception {
		return Host.http("127.0.0.1", 8080, method, path, headers, body);
	}

	static String part(String disposition, String value) {
		return "------XyZ\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n" + value + "\r\n------XyZ--\r\n";
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	// The HTTP switch starts HTTPService and its server on the port set in Settings › File
	// sharing, shows the address; the next tap stops it.
	@Test
	public void httpSwitchStartsAndStopsTheSharingServer() throws Exception {
		SettingsFileSharingFragment.setCheckWebDAVPSharingPortPreference(8093); // as the port dialog stores it
		Switch httpSwitch = flip(R.id.switchHTTPServer);
		assertEquals(HTTPService.class.getName(), shadowOf(player).peekNextStartedService().getComponent().getClassName());
		runStartedService();
		assertTrue(((TextView) player.findViewById(R.id.txtIPAddress)).getText().toString().matches("http://.+:8093"));
		assertTrue(Host.http("127.0.0.1", 8093, "GET", "/", "", "").startsWith("HTTP/1.1 200"));

		httpSwitch.performClick();
		assertEquals(HTTPService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
		assertEquals("", ((TextView) player.findViewById(R.id.txtIPAddress)).getText().toString());
		Host.until(() -> {
			try {
				new Socket("127.0.0.1", 8093).close();
				return false;
			} catch (IOException closed) {
				return true;
			}
		});
	}

	// The media-server switch starts the engine's UPnP server under the device's name; the next tap stops it.
	@Test
	public void mediaServerSwitchStartsAndStopsTheMediaServer() throws Exception {
		Switch mediaSwitch = flip(R.id.switchMediaServer);
		assertFalse(shadowOf(player).peekNextStartedService().getBooleanExtra("ishttp", true));
		runStartedService();
		assertTrue(((TextView) player.findViewById(R.id.txtMediaServerName)).getText().toString().endsWith("( BUZZ Player )"));

		mediaSwitch.performClick();
		assertEquals(HTTPService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
		assertFalse(HTTPService.isSharingServer());
	}

	// A browser gets the listing page, downloads, uploads and creates folders; a WebDAV client MKCOLs and MOVEs.
	@Test
	public void sharingServerAnswersBrowsersAndWebDAVClients() throws Exception {
		File dir = new File(kStorage, "Shared");
		dir.mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes("UTF-8"));
		flip(R.id.switchHTTPServer);
		runStartedService();

		assertTrue(http("GET", "/", "", "").contains("/Shared/'>Shared/"));
		http("POST", "/", kForm, part("name=\"file\"; filename=\"up.txt\"", "uploaded"));
		assertEquals("uploaded", read(new File(kStorage, "up.txt")));
		http("POST", "/", kForm, part("name=\"txtName\"", "Made"));
		assertTrue(new File(kStorage, "Made").isDirectory());
		assertTrue(http("GET", "/Shared/", "", "").contains("/Shared/a.txt'>a.txt"));
		assertTrue(http("GET", "/Shared/a.txt", "", "").endsWith("\r\n\r\nhello"));
		assertTrue(http("HEAD", "/Shared/a.txt", "", "").contains("Content-Length: 5"));
		http("POST", "/Shared/", kForm, part("name=\"file\"; filename=\"in.txt\"", "into a folder"));
		assertEquals("into a folder", read(new File(dir, "in.txt")));
		// A name that the page's message repeats shows as text.
		String upload = part("name=\"file\"; filename=\"<i>.txt\"", "x");
		http("POST", "/", kForm, upload);
		assertTrue(http("POST", "/", kForm, upload).contains("named &lt;i&gt;.txt already"));
		http("POST", "/Shared/", kForm, upload);
		assertTrue(http("POST", "/Shared/", kForm, upload).contains("&lt;i&gt;.txt&quot;has existed"));

		assertTrue(http("MKCOL", "/Shared/Col", "", "").startsWith("HTTP/1.1 201"));
		assertTrue(new File(dir, "Col").isDirectory());
		assertTrue(http("MOVE", "/Shared/a.txt", "Destination: http://127.0.0.1:8080/Shared/Col/b.txt\r\n", "").startsWith("HTTP/1.1 201"));
		assertEquals("hello", read(new File(dir, "Col/b.txt")));
		assertTrue(http("PROPFIND", "/Shared/", "", "").startsWith("HTTP/1.1 501"));
	}

	// An upload sent as the server's very first request lands in the storage folder.
	@Test
	public void uploadAsFirstRequestLandsInTheStorageFolder() throws Exception {
		flip(R.id.switchHTTPServer);
		runStartedService();
		assertTrue(http("POST", "/", kForm, part("name=\"file\"; filename=\"first.txt\"", "uploaded")).startsWith("HTTP/1.1 200"));
		assertEquals("uploaded", read(new File(kStorage, "first.txt")));
	}

	// With the ask-permission setting on, each new client waits for the user: denied gets nothing, allowed is served.
	@Test
	public void askPermissionSettingPromptsForEachClient() throws Exception {
		SettingsFileSharingFragment.setCheckWebDAVPSharingPreference(true);
		flip(R.id.switchHTTPServer);
		runStartedService();

		FutureTask<String> denied = new FutureTask<>(() -> http("GET", "/", "", ""));
		new Thread(denied).start();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("127.0.0.1"));
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals("", denied.get(10, TimeUnit.SECONDS));

		FutureTask<String> allowed = new FutureTask<>(() -> Host.http("127.0.0.2", 8080, "GET", "/", "", ""));
		new Thread(allowed).start();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(allowed.get(10, TimeUnit.SECONDS).startsWith("HTTP/1.1 200"));
	}

	// The network gate: with mobile data only, Share server tells so and opens no popover.
	@Test
	public void sharingNeedsALocalNetwork() throws Exception {
		Host.tap(player, R.id.toolbar_button_share_server);
		assertEquals(player.getString(R.string.NoNetworkBrowser), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(player.findViewById(R.id.switchHTTPServer));
	}
}
