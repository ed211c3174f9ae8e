package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's own rules that need no engine: the shuffled order and the subtitle time lookup. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rule (setPlayItems): with shuffle on, the chosen item plays first. */
	@Test
	public void shuffleStartsWithTheChosenItem() {
		PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit().putBoolean("ShufflePlayback", true).commit();
		ArrayList<MediaItemInfo> items = new ArrayList<MediaItemInfo>();
		for (int i = 0; i < 5; i++)
			items.add(new MediaItemInfo("/sdcard/Movies/clip" + i + ".mp4", "clip" + i + ".mp4", null, null, 0, 0, null, null));
		MediaItemInfo chosen = items.get(3);

		BUZZMediaPlayer player = new BUZZMediaPlayer();
		player.setPlayItems(items, 3, null, false);

		assertEquals(chosen.getPlayPath(), player.getCurrentSong());
	}

	/** Rule (subTitleForTime): the line covering a time, none between lines, also after a seek back. */
	@Test
	public void subtitleLookupFindsTheLineAtATime() throws Exception {
		File srt = tmp.newFile("a.srt");
		Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:04,000\nHello\n\n2\n00:00:07,000 --> 00:00:10,000\nWorld\n".getBytes());
		SubtitleManager subtitles = new SubtitleManager(srt.getPath(), 0);
		assertEquals("World", subtitles.subTitleForTime(8, 0).m_sTitle);
		assertNull(subtitles.subTitleForTime(5, 0));
		assertEquals("Hello", subtitles.subTitleForTime(2, 0).m_sTitle);
	}

	/** Rule (SRT text): a cue keeps all three of its lines, and a {@code <br>} in its text breaks the line. */
	@Test
	public void subtitleKeepsEveryLineOfACue() throws Exception {
		File srt = tmp.newFile("b.srt");
		Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:04,000\nOne\nTwo\nThree\n\n"
				+ "2\n00:00:07,000 --> 00:00:10,000\nHello<br>World\n").getBytes());
		SubtitleManager subtitles = new SubtitleManager(srt.getPath(), 0);
		assertEquals("One\nTwo\nThree", subtitles.subTitleForTime(2, 0).m_sTitle);
		assertEquals("Hello\nWorld", subtitles.subTitleForTime(8, 0).m_sTitle);
	}
}
