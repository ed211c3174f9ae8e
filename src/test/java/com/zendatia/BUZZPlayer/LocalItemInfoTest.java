package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalItemInfoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void takesKindSizeAndDateFromTheFile() throws Exception {
		File movie = folder.newFile("clip.mp4");
		Files.write(movie.toPath(), new byte[1234]);
		movie.setLastModified(1500000000000L);

		LocalItemInfo item = new LocalItemInfo(movie.getPath());
		assertEquals("clip.mp4", item.getName());
		assertEquals(BaseItemInfo.ITEM_TYPE_FILE_VIDEO, item.getType());
		assertEquals(1234, item.getSize());
		assertEquals(1500000000000L, item.getDate().getTime());
		assertTrue(new LocalItemInfo(folder.getRoot()).isDirectory());
	}
}
