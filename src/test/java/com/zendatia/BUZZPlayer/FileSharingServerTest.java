package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSharingServerTest {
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

	// J30: the streaming server the casting code starts serves a byte range of a file, by its path from "/".
	@Test
	public void streamingServerServesAByteRange() throws Exception {
		File file = File.createTempFile("clip", ".ts");
		Files.write(file.toPath(), "0123456789".getBytes("UTF-8"));
		BUZZMediaPlayer mediaPlayer = new BUZZMediaPlayer();
		mediaPlayer.startHttpStreamingServer();
		try {
			String response = http(BUZZMediaPlayer.kLocalHTTPServerPort, "GET", file.getAbsolutePath(), "Range: bytes=2-5\r\n", "");
			assertTrue(response.contains("Content-Range: bytes 2-5/10"));
			assertTrue(response.endsWith("\r\n\r\n2345"));
		} finally {
			mediaPlayer.stopHttpStreamingServer();
		}
	}
}
