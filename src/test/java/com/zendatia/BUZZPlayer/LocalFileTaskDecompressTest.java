package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** J17: tar and 7z archives go through the engine's archive natives and land beside the archive. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileTaskDecompressTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tarAnd7zArchivesAreExtractedBesideThem() throws Exception {
		System.loadLibrary("buzzplayercore");
		File dir = tmp.getRoot();
		byte[] song = "tar data".getBytes(), clip = "7z data".getBytes();
		File tar = new File(dir, "a.tar");
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
			TarArchiveEntry e = new TarArchiveEntry("song.mp3");
			e.setSize(song.length);
			out.putArchiveEntry(e);
			out.write(song);
			out.closeArchiveEntry();
		}
		File sevenZ = new File(dir, "b.7z");
		try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
			SevenZArchiveEntry e = new SevenZArchiveEntry();
			e.setName("clip.mp4");
			out.putArchiveEntry(e);
			out.write(clip);
			out.closeArchiveEntry();
		}

		ArrayList<LocalItemInfo> items = new ArrayList<LocalItemInfo>();
		items.add(new LocalItemInfo(tar));
		items.add(new LocalItemInfo(sevenZ));
		new LocalFileTask(RuntimeEnvironment.getApplication(), items, dir.getPath(), R.id.actionDecompress, null, false)
				.execute().get(20, TimeUnit.SECONDS);

		assertEquals("tar data", new String(Files.readAllBytes(new File(dir, "song.mp3").toPath())));
		assertEquals("7z data", new String(Files.readAllBytes(new File(dir, "clip.mp4").toPath())));
	}
}
