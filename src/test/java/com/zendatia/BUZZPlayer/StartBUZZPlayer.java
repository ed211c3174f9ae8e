package com.zendatia.BUZZPlayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (the host's part): launches BUZZPlayer from its launcher intent, or from a VIEW intent
 * for -Duri (a file path or a URI) as another app hands it a file; lets its looper run, writes a
 * picture of its window to target/BUZZPlayer.png and prints what it shows. The device's storage
 * folder is -Dstorage (default target/storage). Not a test: run it with
 * mvn -q test -Dtest=StartBUZZPlayer [-Duri=...] [-Dstorage=...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartBUZZPlayer {

	@Test
	public void start() throws Exception {
		File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

		String uri = System.getProperty("uri");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (uri != null && uri.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri))
					.setClassName(RuntimeEnvironment.getApplication(), BUZZPlayer.class.getName());
		}
		ActivityController<BUZZPlayer> controller = Robolectric.buildActivity(BUZZPlayer.class, intent).setup();
		BUZZPlayer activity = controller.get();
		final BaseFragment tab = activity.getCustomTabsFragment().getCurrentFragment();
		final BUZZMediaPlayer player = activity.getMediaPlayerInstance();
		if (player != null) {
			Host.playing(activity);
			Host.until(() -> ((TextView) player.getView().findViewById(R.id.buzz_player_song_path)).length() > 0);
			Host.untilLater(() -> player.getView().findViewById(R.id.pw_spinner).getVisibility() == View.GONE);
		} else {
			Host.until(() -> ((BaseFileBrowser<?>) tab).mProgressWheel.getVisibility() != View.VISIBLE);
		}

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/BUZZPlayer.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		StringBuilder line = new StringBuilder();
		if (player != null) {
			line.append("Player: ").append(((TextView) player.getView().findViewById(R.id.buzz_player_song_path)).getText());
		} else {
			line.append("Tab: ").append(tab.getTitle()).append(" (").append(storage).append("); items:");
			for (Object item : ((BaseFileBrowser<?>) tab).getCurrentItemList())
				line.append(' ').append(((BaseItemInfo) item).getName());
		}
		System.out.println(line + "\nPicture: target/BUZZPlayer.png");
		controller.pause().stop().destroy();
	}
}
