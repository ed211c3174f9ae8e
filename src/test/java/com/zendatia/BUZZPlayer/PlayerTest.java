package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CustomBarButtonView;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingsFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The player: an item tapped in the local files tab plays through
 * BUZZMediaPlayer against the engine's stand-in; the test makes the surfaces, as the device does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PlayerTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private ActivityController<BUZZPlayer> controller;
	private BUZZPlayer activity;
	private BUZZMediaPlayer player;
	private View surface;

	/** Makes the files in the storage folder, starts BUZZPlayer and taps the first one there. */
	private void play(String... names) throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		for (String name : names) {
			File file = new File(storage.getRoot(), name);
			if (!file.exists())
				Files.write(file.toPath(), new byte[0]);
		}
		controller = Robolectric.buildActivity(BUZZPlayer.class).setup();
		activity = controller.get();
		final BaseFileBrowser<?> tab = (BaseFileBrowser<?>) activity.getCustomTabsFragment().getCurrentFragment();
		Host.until(() -> tab.getCurrentItemList().size() > 0);
		for (int i = 0; i < tab.getCurrentItemList().size(); i++)
			if (((BaseItemInfo) tab.getCurrentItemList().get(i)).getName().equals(names[0]))
				tab.mGridView.performItemClick(null, i, i);
		Host.idle();
		player = activity.getMediaPlayerInstance();
		playing(names[0]);
	}

	/** Makes the surface of the player's next video view and waits until the engine plays the item. */
	private void playing(String name) throws Exception {
		final View old = surface;
		Host.until(() -> player.getView().findViewById(BUZZMediaPlayer.view_id_surface) != null
				&& player.getView().findViewById(BUZZMediaPlayer.view_id_surface) != old);
		surface = player.getView().findViewById(BUZZMediaPlayer.view_id_surface);
		Host.createSurfaces(surface);
		Host.until(() -> name.equals(text(R.id.buzz_player_song_path)) && player.nativeIsPlaying() != 0);
	}

	private String text(int id) {
		return ((TextView) player.getView().findViewById(id)).getText().toString();
	}

	private void click(int id) {
		player.getView().findViewById(id).performClick();
		Host.idle();
	}

	/** One touch event on the window, its fingers at the given x,y pairs. */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A finger put down on the bar at the given fraction of its length and lifted there. */
	private void drag(SeekBar bar, double fraction) {
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		float x = at[0] + bar.getPaddingLeft() + (float) fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = at[1] + bar.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		Host.idle();
	}

	/** Picks a row of the dialog the player shows and presses OK. */
	private static void choose(int row) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, row, row);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** The first view of the given type under root, itself included. */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The list of the popover's top screen. */
	private ListView popoverList() {
		return find(activity.getPopoverFragment().getCurrentFragment().getView(), ListView.class);
	}

	/** Taps a row of the popover's top screen. */
	private void row(int position) {
		ListView list = popoverList();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.idle();
	}

	/** Taps the bar button of the window that shows the given title. */
	private void clickBar(String title) {
		clickBar(activity.getWindow().getDecorView(), title);
		Host.idle();
	}

	private static boolean clickBar(View view, String title) {
		BarButtonItem item = view instanceof CustomBarButtonView ? ((CustomBarButtonView) view).getBarButtonItem() : null;
		if (item != null && title.equals(item.mTitle))
			return view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (clickBar(((ViewGroup) view).getChildAt(i), title))
				return true;
		return false;
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	/** Where the middle of the view is in the window. */
	private static float[] middle(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	@After
	public void close() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Play, pause, resume, seek and stop reach the engine, and the player finishes. */
	@Test
	public void pauseSeekAndStopReachTheEngine() throws Exception {
		String path = new File(storage.getRoot(), "a.mp4").getPath();
		PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit().putInt("CurrentPos:" + path, 30).commit();
		play("a.mp4");
		assertEquals(30, player.nativePlayTime(), 0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		click(R.id.buzz_player_pause);
		assertEquals(1, player.nativeIsPaused());
		click(R.id.buzz_player_pause);
		assertEquals(0, player.nativeIsPaused());

		tap(240, 400);
		Host.later(500);
		drag((SeekBar) player.getView().findViewById(R.id.buzz_player_seekbar_progress), 0.5);
		assertEquals(0, player.nativePlayTime(), 0); // half of an unknown length

		click(R.id.buzz_player_stop);
		Host.until(() -> activity.getMediaPlayerInstance() == null);
		assertEquals(0, player.nativeIsPlaying());
		assertNull(activity.getFragmentManager().findFragmentById(R.id.player_screen));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content_container).getVisibility());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
	}

	/** Next, previous and a row of the song list play another item. */
	@Test
	public void nextPreviousAndSongListChangeTheItem() throws Exception {
		play("a.mp4", "b.mp4", "c.mp4");
		click(R.id.buzz_player_next_track);
		playing("b.mp4");
		click(R.id.buzz_player_prev_track);
		playing("a.mp4");

		click(R.id.buzz_player_songs_button);
		ListView songs = (ListView) player.getView().findViewById(R.id.buzz_player_songlist);
		assertTrue(songs.isShown());
		songs.performItemClick(null, 2, 2);
		playing("c.mp4");
	}

	/** The controls start hidden; a tap on the picture shows them and another hides them. */
	@Test
	public void tapShowsAndHidesTheControls() throws Exception {
		play("a.mp4");
		View controls = player.getView().findViewById(R.id.buzz_player_relative_layout_play_controls);
		assertFalse(controls.isShown());
		tap(240, 400);
		Host.later(500);
		assertTrue(controls.isShown());
		tap(240, 400);
		Host.later(500);
		assertFalse(controls.isShown());
	}

	/** The video size button and the aspect and 3D dialogs lay the video surface out anew. */
	@Test
	public void videoSizeAspectAnd3DLayTheSurfaceOut() throws Exception {
		play("a.mp4");
		click(R.id.buzz_player_screen_fitting);
		click(R.id.buzz_player_screen_fitting);
		assertEquals(480, surface.getWidth()); // stretched; fitting needs the video size, unknown here
		assertEquals(800, surface.getHeight());

		click(R.id.buzz_player_screen_height_aspect);
		choose(3); // 16 : 9
		assertEquals(450, surface.getHeight());

		assertNull(surface.getClipBounds());
		click(R.id.buzz_player_3d_button);
		choose(2); // side by side: the surface is clipped to its left half (of an unknown size here)
		assertEquals(new Rect(0, 0, 0, 0), surface.getClipBounds());
	}

	/** The lock button locks the screen in its orientation and unlocks it again. */
	@Test
	public void lockRotationButtonLocksTheOrientation() throws Exception {
		Settings.System.putInt(AppImpl.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		play("a.mp4");
		click(R.id.buzz_player_lockrotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(0, Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		click(R.id.buzz_player_lockrotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	/** The speed buttons step the engine's rate and show it. */
	@Test
	public void speedButtonsStepTheRate() throws Exception {
		play("a.mp4");
		click(R.id.buzz_player_speedup);
		click(R.id.buzz_player_speedup);
		assertEquals(2.0f, player.nativeGetPlaybackRate(), 0);
		click(R.id.buzz_player_speeddown);
		assertEquals(1.5f, player.nativeGetPlaybackRate(), 0);
		assertEquals("1.5 x", text(R.id.buzz_player_speedvalue));
	}

	/** The volume bar sets the music volume; with sound boost its upper half boosts past it. */
	@Test
	public void volumeBarSetsTheVolumeAndBoostsPastIt() throws Exception {
		play("a.mp4");
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		tap(240, 400);
		Host.later(500);
		SeekBar volume = (SeekBar) player.getView().findViewById(R.id.buzz_player_seekbar_mastervolume);
		drag(volume, 0.2);
		assertEquals(volume.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(volume.getProgress() > 0 && volume.getProgress() < max);

		PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit().putBoolean("EnableSoundBoostPlayback", true).commit();
		drag(volume, 1.0);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Volume 200%", text(R.id.buzz_player_seektime));
	}

	/** The balance bar under the Info panel's Audio segment lowers the other side. */
	@Test
	public void balanceBarLowersTheOtherSide() throws Exception {
		play("a.mp4");
		click(R.id.buzz_player_info);
		((RadioButton) player.getView().findViewById(R.id.buttonAudio)).performClick();
		Host.idle();
		drag((SeekBar) player.getView().findViewById(R.id.seekbarAudioBalance), 0.75);
		assertEquals("L:50%", text(R.id.txtAudioLeft));
		assertEquals("R:100%", text(R.id.txtAudioRight));
	}

	/**
	 * The engine lists the streams it found; a row of the Info panel's segment selects that
	 * stream in the engine.
	 */
	@Test
	public void streamInfoRowSelectsTheStream() throws Exception {
		play("a.mp4");
		click(R.id.buzz_player_info);
		assertTrue(player.getView().findViewById(R.id.buzz_player_streaminfo).isShown());
		((RadioButton) player.getView().findViewById(R.id.buttonAudio)).performClick();
		Thread engine = new Thread(() -> {
			player.gotStreamInfo(0, "H.264 1280x720", 0);
			player.gotStreamInfo(1, "English AAC\n\nFrench AAC", 0);
			player.gotStreamInfo(2, "English SRT", 0);
		});
		engine.start();
		engine.join();
		Host.idle();

		ListView rows = (ListView) player.getView().findViewById(R.id.listviewStreamInfo);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("French AAC", rows.getAdapter().getItem(1));
		rows.performItemClick(null, 1, 1);
		assertEquals(1, player.nativeAudioStreamIndex());
	}

	/**
	 * With no codec name from the engine the picture goes to the GL view; the loading wheel
	 * follows the progress the engine reports.
	 */
	@Test
	public void engineDrawsOnTheGLViewAndReportsItsLoading() throws Exception {
		play("a.mp4");
		assertTrue(surface instanceof BUZZPlayerGLSurfaceView);
		View wheel = player.getView().findViewById(R.id.pw_spinner);
		Host.untilLater(() -> wheel.getVisibility() == View.GONE); // the stand-in has loaded all there is
		new Thread(() -> player.updateLoadingProgress(10)).start();
		Host.until(() -> wheel.getVisibility() == View.VISIBLE);
		player.updateLoadingProgress(100);
		Host.later(20);
		assertEquals(View.GONE, wheel.getVisibility());
	}

	/**
	 * The host's part: a device's fonts lie in /system/fonts, where FontManager looks for them;
	 * this host keeps them in Robolectric's font folder. The subtitle settings need one to show.
	 */
	private void hostFonts() throws Exception {
		Host.until(() -> activity.m_SupportedFonts != null);
		activity.m_SupportedFonts.put(new File(System.getProperty("robolectric.nativeruntime.fontdir"), "DroidSans.ttf").getPath(), "Droid Sans");
	}

	private static final String SRT = "1\n00:00:00,000 --> 00:00:05,000\nHello\n\n2\n00:00:06,000 --> 00:00:10,000\nWorld\n";

	/** A subtitle file of the item's name is loaded and its line shown at its time. */
	@Test
	public void subtitleOfTheSameNameIsShown() throws Exception {
		Files.write(new File(storage.getRoot(), "a.srt").toPath(), SRT.getBytes());
		play("a.mp4");
		Host.until(() -> "Hello".equals(text(R.id.buzz_player_subtitle)));
	}

	/**
	 * The subtitle settings popover: display off, position, colour, font and a timing offset
	 * are stored, and the player takes them when the popover closes.
	 */
	@Test
	public void subtitleSettingsTakeEffectOnClose() throws Exception {
		Files.write(new File(storage.getRoot(), "a.srt").toPath(), SRT.getBytes());
		play("a.mp4");
		hostFonts();
		TextView subtitle = (TextView) player.getView().findViewById(R.id.buzz_player_subtitle);
		Typeface typeface = subtitle.getTypeface();

		click(R.id.buzz_player_subtitle_button);
		assertTrue(activity.getPopoverFragment().getCurrentFragment() instanceof SubtitleSettingsFragment);
		ListView list = popoverList();
		find(list.getAdapter().getView(1, null, list), Switch.class).performClick();
		row(4);
		row(0); // Droid Sans
		row(6);
		row(5); // red
		row(7);
		row(1); // top
		row(8);
		AlertDialog offset = (AlertDialog) ShadowDialog.getLatestDialog();
		find(offset.getWindow().getDecorView(), EditText.class).setText("6");
		offset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back();

		assertFalse(activity.isShowingPopover());
		assertEquals(View.INVISIBLE, subtitle.getVisibility());
		assertEquals(Color.RED, subtitle.getCurrentTextColor());
		assertEquals(Gravity.TOP | Gravity.CENTER, subtitle.getGravity());
		assertNotSame(typeface, subtitle.getTypeface());
		Host.until(() -> "World".equals(subtitle.getText().toString())); // the line 6 s on
	}

	/**
	 * A subtitle file picked with Add external subtitle is listed, and choosing it shows it,
	 * read in the text encoding chosen.
	 */
	@Test
	public void externalSubtitleIsAddedAndChosen() throws Exception {
		String latin2 = "\u017dlu\u0165ou\u010dk\u00fd k\u016f\u0148";
		Files.write(new File(storage.getRoot(), "other.srt").toPath(), SRT.replace("Hello", latin2).getBytes("ISO-8859-2"));
		play("a.mp4");
		hostFonts();
		click(R.id.buzz_player_subtitle_button);
		row(2);
		row(2); // Latin Alphabet No. 2
		row(popoverList().getCount() - 1);
		BaseFileBrowser<?> browser = (BaseFileBrowser<?>) activity.getPopoverFragment().getCurrentFragment();
		Host.until(() -> browser.getCurrentItemList().size() == 1);
		browser.mGridView.performItemClick(null, 0, 0);
		clickBar("Add (1)");
		assertEquals(12, popoverList().getCount());
		row(10);
		back();
		Host.until(() -> latin2.equals(text(R.id.buzz_player_subtitle)));
	}

	/** Done while playing shrinks the player to a popup over the files; a tap restores it. */
	@Test
	public void doneShowsThePopupAndATapRestoresIt() throws Exception {
		play("a.mp4");
		click(R.id.buzz_player_done_button);
		Host.later(50);
		assertTrue(player.isRunningPopup());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content_container).getVisibility());
		assertEquals(240, player.getView().getWidth()); // half the screen's short side
		float[] at = middle(player.getView());
		tap(at[0], at[1]);
		Host.later(500);
		assertFalse(player.isRunningPopup());
		assertEquals(View.GONE, activity.findViewById(R.id.main_content_container).getVisibility());
	}

	/** A double tap on the popup steps its size; dragging it off the left edge stops it. */
	@Test
	public void popupDoubleTapResizesAndDragOffStops() throws Exception {
		play("a.mp4");
		click(R.id.buzz_player_done_button);
		Host.later(50);
		float[] at = middle(player.getView());
		tap(at[0], at[1]);
		tap(at[0], at[1]);
		Host.later(50);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getInt("PopupSizePopupPlay", 1));
		assertEquals(480, player.getView().getWidth());

		at = middle(player.getView());
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(MotionEvent.ACTION_MOVE, at[0] - 400, at[1]);
		touch(MotionEvent.ACTION_UP, at[0] - 400, at[1]);
		Host.until(() -> activity.getMediaPlayerInstance() == null);
	}

	/** A two-finger tap (the fingers move a little, as they do) pauses by default. */
	@Test
	public void twoFingerTapPauses() throws Exception {
		play("a.mp4");
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		touch(SECOND_DOWN, 200, 400, 280, 400);
		touch(SECOND_UP, 203, 400, 283, 400);
		touch(MotionEvent.ACTION_UP, 203, 400);
		assertEquals(1, player.nativeIsPaused());
		assertEquals("Pause", text(R.id.buzz_player_seektime));
	}

	/**
	 * By default a swipe right along the bottom turns the volume up, a swipe up on the
	 * left raises the brightness, and a pinch changes the video size.
	 */
	@Test
	public void swipesAndPinchActOnVolumeBrightnessAndSize() throws Exception {
		play("a.mp4");
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		Host.idle();
		touch(MotionEvent.ACTION_DOWN, 100, 700);
		touch(MotionEvent.ACTION_MOVE, 150, 700);
		touch(MotionEvent.ACTION_MOVE, 300, 700);
		touch(MotionEvent.ACTION_UP, 300, 700);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 1);

		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
		touch(MotionEvent.ACTION_DOWN, 50, 600);
		touch(MotionEvent.ACTION_MOVE, 50, 550);
		touch(MotionEvent.ACTION_MOVE, 50, 300);
		touch(MotionEvent.ACTION_UP, 50, 300);
		assertTrue(Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) > 50);

		touch(MotionEvent.ACTION_DOWN, 100, 400);
		touch(SECOND_DOWN, 100, 400, 380, 400);
		touch(SECOND_UP, 220, 400, 260, 400);
		touch(MotionEvent.ACTION_UP, 220, 400);
		assertEquals("Fill screen", text(R.id.buzz_player_seektime));
	}

	/** Rule (mediaplayerDidFinish): with repeat all, the end of the last item starts the first. */
	@Test
	public void endOfTheLastItemStartsTheFirstWithRepeatAll() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit().putInt("RepeatPlayback", 1).commit();
		play("b.mp4", "a.mp4");
		player.nativeDone(); // the engine reaches the end
		playing("a.mp4");
	}

	/** Rule (mediaplayerDidFinish): without repeat, the end of the last item closes the player. */
	@Test
	public void endOfTheLastItemClosesThePlayer() throws Exception {
		play("b.mp4", "a.mp4");
		player.nativeDone();
		Host.until(() -> activity.getMediaPlayerInstance() == null);
	}

	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
}
