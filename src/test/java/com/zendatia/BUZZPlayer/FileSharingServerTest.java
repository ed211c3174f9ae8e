package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Switch;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FileSharingServerTest {
	private static final String kForm = "multipart/form-data; boundary=XyZ\r\n";

	/** One request on 127.0.0.1 (retried while the server thread is still binding); the whole answer. */
	static String http(int port, String method, String path, String headers, String body) throws Exception {
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.getOutputStream().write((method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n" + headers
						+ "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
				return new String(socket.getInputStream().readAllBytes(), "UTF-8");
			} catch (ConnectException e) {
				if (tries == 30)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	static String part(String disposition, String value) {
		return "--XyZ\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n" + value + "\r\n--XyZ--\r\n";
	}

	// J42: the HTTP switch of the sharing popover starts HTTPService and its BUZZWebServer; the next switch stops it.
	@Test
	public void httpSwitchStartsAndStopsTheSharingServer() throws Exception {
		BUZZPlayer player = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
		player.btnWifi(null);
		shadowOf(Looper.getMainLooper()).idle();
		Switch httpSwitch = (Switch) player.findViewById(R.id.switchHTTPServer);
		httpSwitch.performClick();
		Intent started = shadowOf(player).getNextStartedService();
		assertEquals(HTTPService.class.getName(), started.getComponent().getClassName());
		ServiceController<HTTPService> service = Robolectric.buildService(HTTPService.class, started).create().startCommand(0, 1);
		assertTrue(http(8080, "GET", "/", "", "").startsWith("HTTP/1.1 200"));

		httpSwitch.performClick();
		assertEquals(HTTPService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		try {
			new Socket("127.0.0.1", 8080).close();
			fail("the sharing server still accepts connections");
		} catch (IOException expected) {
		}
	}

	// J44: pages, download, upload and create folder for a browser; MKCOL and MOVE for a WebDAV client.
	@Test
	public void sharingServerAnswersBrowsersAndWebDAVClients() throws Exception {
		Robolectric.buildActivity(BUZZPlayer.class).setup();
		File dir = new File(Environment.getExternalStorageDirectory(), "Shared");
		dir.mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes("UTF-8"));
		ServiceController<HTTPService> service = Robolectric.buildService(HTTPService.class, new Intent().putExtra("ishttp", true)).create().startCommand(0, 1);
		try {
			assertTrue(http(8080, "GET", "/", "", "").contains("/Shared/'>Shared/"));
			assertTrue(http(8080, "GET", "/Shared/", "", "").contains("/Shared/a.txt'>a.txt"));
			assertTrue(http(8080, "GET", "/Shared/a.txt", "", "").endsWith("\r\n\r\nhello"));
			http(8080, "POST", "/Shared/", "Content-Type: " + kForm, part("name=\"file\"; filename=\"up.txt\"", "uploaded"));
			assertTrue(new String(Files.readAllBytes(new File(dir, "up.txt").toPath()), "UTF-8").startsWith("uploaded"));
			http(8080, "POST", "/Shared/", "Content-Type: " + kForm, part("name=\"txtName\"", "Made"));
			assertTrue(new File(dir, "Made").isDirectory());

			assertTrue(http(8080, "MKCOL", "/Shared/Col", "", "").startsWith("HTTP/1.1 201"));
			assertTrue(new File(dir, "Col").isDirectory());
			assertTrue(http(8080, "MOVE", "/Shared/a.txt", "Destination: http://127.0.0.1:8080/Shared/Col/b.txt\r\n", "").startsWith("HTTP/1.1 201"));
			assertTrue(new File(dir, "Col/b.txt").exists());
			assertTrue(http(8080, "PROPFIND", "/Shared/", "", "").startsWith("HTTP/1.1 501"));
		} finally {
			service.destroy();
		}
	}
}
