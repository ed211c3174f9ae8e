package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.airplay.AirPlayReceiver;

/** The player's output to a TV: AirPlay through the local streaming server, and Chromecast. */
@RunWith(RobolectricTestRunner.class)
public class CastingTest {
	private ActivityController<BUZZPlayer> controller;

	@After
	public void tearDown() {
		controller.pause();
		VideoCastManager.setDevice(null, 0);
	}

	/** Starts the program and plays clip.mp4 from the local files tab, as a user does. */
	private BUZZMediaPlayer playClip() throws Exception {
		return play("clip.mp4");
	}

	/** Starts the program and plays the named file, the only one in storage, from the local files tab. */
	private BUZZMediaPlayer play(String name) throws Exception {
		File clip = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(clip.toPath(), "not real media".getBytes("UTF-8"));
		controller = Robolectric.buildActivity(BUZZPlayer.class).setup();
		BUZZPlayer activity = controller.get();
		BaseFileBrowser<?> tab = (BaseFileBrowser<?>) activity.getCustomTabsFragment().getCurrentFragment();
		Host.until(() -> tab.getCurrentItemList() != null && tab.getCurrentItemList().size() == 1);
		tab.cellClicked(0);
		return Host.playing(activity);
	}

	/** Taps the device button once it shows and chooses "Living Room" there: local play stops. */
	private static void chooseLivingRoom(BUZZMediaPlayer player, int buttonId) throws Exception {
		View button = player.getView().findViewById(buttonId);
		Host.until(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		Host.idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Living Room", chooser.getListView().getAdapter().getItem(0).toString());
		shadowOf(chooser).clickOnItem(0);
		Host.idle();
		assertEquals(0, player.nativeIsPlaying());
	}

	/** The engine's part: the transcode has written its playlist, and the engine tells the player. */
	private static File transcoded(BUZZMediaPlayer player) throws Exception {
		File playlist = new File(Environment.getExternalStorageDirectory(), ".castingtmp/index.m3u8");
		Files.write(playlist.toPath(), "#EXTM3U\n".getBytes("UTF-8"));
		player.startCastingForFile(player.getCurrentSong(), playlist.getPath());
		return playlist;
	}

	/** The file's path on the player's streaming server, which serves the storage folder. */
	private static String servedPath(File file) {
		return file.getPath().substring(Environment.getExternalStorageDirectory().getPath().length());
	}

	/** Where the player's streaming server serves the file. */
	private static String streamUrl(File file) {
		return "http://" + CommonUtility.getLocalIpAddress() + ":8586" + servedPath(file);
	}

	// With no Cast device on the network the route button stays hidden and the clip plays here.
	@Test
	public void withoutCastDeviceRouteButtonStaysHiddenAndPlaybackStaysLocal() throws Exception {
		BUZZMediaPlayer player = playClip();
		Host.idle();
		assertEquals(View.GONE, player.getView().findViewById(R.id.media_route_button).getVisibility());
		assertTrue(player.nativeIsPlaying() != 0);
	}

	// A receiver on the network shows the AirPlay button; choosing it moves the clip there.
	@Test
	public void airPlayReceiverPlaysTheClipFromTheStreamingServer() throws Exception {
		try (AirPlayReceiver receiver = new AirPlayReceiver("Living Room", 600)) {
			BUZZMediaPlayer player = playClip();
			chooseLivingRoom(player, R.id.airplay_button);
			File playlist = transcoded(player);
			Host.until(() -> receiver.getContentLocation() != null);
			assertEquals(streamUrl(playlist), receiver.getContentLocation());
			// The receiver's part: it fetches the stream from the player's streaming server.
			assertTrue(Host.http("127.0.0.1", 8586, "GET", servedPath(playlist), "Range: bytes=1-3\r\n", "").endsWith("\r\n\r\nEXT"));
			assertTrue(Host.http("127.0.0.1", 8586, "HEAD", servedPath(playlist), "", "").contains("Content-Length: 8"));
			// A file of the app's own, outside the storage folder, is not served.
			File own = new File(player.getActivity().getFilesDir(), "own.txt");
			Files.write(own.toPath(), "own".getBytes("UTF-8"));
			assertTrue(Host.http("127.0.0.1", 8586, "GET", own.getPath(), "", "").startsWith("HTTP/1.1 404"));

			SeekBar seekBar = (SeekBar) player.getView().findViewById(R.id.buzz_player_seekbar_progress);
			seekBar.setProgress(50);
			player.onStopTrackingTouch(seekBar);
			Host.until(() -> receiver.getRequests().contains("POST /scrub?position=300.0"));
			View pause = player.getView().findViewById(R.id.buzz_player_pause);
			pause.performClick();
			// The update thread shows the position the paused receiver gives.
			TextView playTime = (TextView) player.getView().findViewById(R.id.buzz_player_playing_time);
			Host.until(() -> playTime.getText().toString().equals(CommonUtility.shortStringTime((long) receiver.getPosition())));
			pause.performClick();
			player.getView().findViewById(R.id.buzz_player_stop).performClick();
			List<String> commands = receiver.getRequests();
			commands.removeIf(request -> request.startsWith("GET"));
			assertEquals(Arrays.asList("POST /play", "POST /scrub?position=300.0", "POST /rate?value=0.0", "POST /rate?value=1.0",
					"POST /stop"), commands);
		}
	}

	// A Cast device on the network shows the route button; choosing it hands the clip over to
	// it, and the player's pause, seek, volume and stop reach it.
	@Test
	public void castDevicePlaysTheClipAndTakesThePlayersCommands() throws Exception {
		VideoCastManager.setDevice("Living Room", 600000);
		BUZZMediaPlayer player = playClip();
		chooseLivingRoom(player, R.id.media_route_button);
		File playlist = transcoded(player);
		VideoCastManager cast = controller.get().mCastManager;
		MediaInfo media = cast.getRemoteMediaInformation();
		assertEquals(streamUrl(playlist), media.getContentId());
		assertEquals("application/vnd.apple.mpegurl", media.getContentType());

		View pause = player.getView().findViewById(R.id.buzz_player_pause);
		pause.performClick();
		assertFalse(cast.isRemoteMoviePlaying());
		SeekBar seekBar = (SeekBar) player.getView().findViewById(R.id.buzz_player_seekbar_progress);
		seekBar.setProgress(50);
		player.onStopTrackingTouch(seekBar);
		assertEquals(300000, cast.getCurrentMediaPosition());
		SeekBar volume = (SeekBar) player.getView().findViewById(R.id.buzz_player_seekbar_mastervolume);
		player.onProgressChanged(volume, volume.getMax() / 2, true);
		assertEquals(0.5, cast.getVolume(), 0.1);
		pause.performClick();
		assertTrue(cast.isRemoteMoviePlaying());
		// The update thread shows the position of the device, which plays on from the seek's 5:00.
		TextView playTime = (TextView) player.getView().findViewById(R.id.buzz_player_playing_time);
		Host.until(() -> playTime.getText().toString().startsWith("05:"));
		player.getView().findViewById(R.id.buzz_player_stop).performClick();
		assertNull(cast.getRemoteMediaInformation());
	}

	// A song goes to the Cast device straight from the streaming server; Pause pauses it
	// there, keeping its position, the next tap plays on, and Disconnect plays it here again.
	@Test
	public void songCastDirectlyPausesOnTheDeviceAndPlaysOn() throws Exception {
		VideoCastManager.setDevice("Living Room", 240000);
		BUZZMediaPlayer player = play("tune.mp3");
		chooseLivingRoom(player, R.id.media_route_button);
		VideoCastManager cast = controller.get().mCastManager;
		View wheel = player.getView().findViewById(R.id.pw_spinner);
		Host.until(() -> wheel.getVisibility() == View.GONE); // hidden once the song is loaded on the device
		assertEquals(streamUrl(new File(player.getCurrentSong())), cast.getRemoteMediaInformation().getContentId());
		SeekBar seekBar = (SeekBar) player.getView().findViewById(R.id.buzz_player_seekbar_progress);
		seekBar.setProgress(50);
		player.onStopTrackingTouch(seekBar);

		View pause = player.getView().findViewById(R.id.buzz_player_pause);
		pause.performClick();
		Host.idle();
		assertFalse(cast.isRemoteMoviePlaying());
		assertTrue(cast.getCurrentMediaPosition() >= 120000);
		pause.performClick();
		assertTrue(cast.isRemoteMoviePlaying());
		// Disconnect on the route button brings the song back to this device.
		player.getView().findViewById(R.id.media_route_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(cast.isConnected());
		Host.playing(controller.get());
	}

	// After the app was in the background, choosing the Cast device still moves the song there.
	@Test
	public void castDeviceStillTakesTheSongAfterTheAppWasInTheBackground() throws Exception {
		VideoCastManager.setDevice("Living Room", 240000);
		play("tune.mp3");
		controller.pause().resume();
		BUZZMediaPlayer player = Host.playing(controller.get());
		chooseLivingRoom(player, R.id.media_route_button);
		VideoCastManager cast = controller.get().mCastManager;
		View wheel = player.getView().findViewById(R.id.pw_spinner);
		Host.until(() -> wheel.getVisibility() == View.GONE); // hidden once the song is loaded on the device
		assertEquals(streamUrl(new File(player.getCurrentSong())), cast.getRemoteMediaInformation().getContentId());
		assertTrue(cast.isRemoteMoviePlaying());
	}
}
