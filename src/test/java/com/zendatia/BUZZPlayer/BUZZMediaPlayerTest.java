package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BUZZMediaPlayerTest {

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
}
