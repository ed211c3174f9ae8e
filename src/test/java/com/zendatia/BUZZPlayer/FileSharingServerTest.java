package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSharingServerTest {
	// J30: the streaming server the casting code starts serves a byte range of a file, by its path from "/".
	@Test
	public void streamingServerServesAByteRange() throws Exception {
		File file = File.createTempFile("clip", ".ts");
		Files.write(file.toPath(), "0123456789".getBytes("UTF-8"));
		BUZZMediaPlayer mediaPlayer = new BUZZMediaPlayer();
		mediaPlayer.startHttpStreamingServer();
		try {
			String response = Host.http("127.0.0.1", BUZZMediaPlayer.kLocalHTTPServerPort, "GET", file.getAbsolutePath(), "Range: bytes=2-5\r\n", "");
			assertTrue(response.contains("Content-Range: bytes 2-5/10"));
			assertTrue(response.endsWith("\r\n\r\n2345"));
		} finally {
			mediaPlayer.stopHttpStreamingServer();
		}
	}
}
