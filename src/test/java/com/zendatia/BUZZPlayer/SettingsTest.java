package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.settings.MediaPlaybackModeLanguageItem;
import com.zendatia.BUZZPlayer.settings.SettingsFileSharingFragment;
import com.zendatia.BUZZPlayer.settings.SettingsMediaPlaybackMediaModeLanguage;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings popover (toolbar Settings): each screen's row stores its preference and the class
 * that reads it reacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SettingsTest {
	private BUZZPlayer activity;

	/** Starts BUZZPlayer over a storage holding the given files (name, size). */
	private void start(Object... files) throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		for (int i = 0; i < files.length; i += 2)
			Files.write(new File(storage, (String) files[i]).toPath(), new byte[(Integer) files[i + 1]]);
		activity = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
		Host.idle();
	}

	private void openSettings() throws InterruptedException {
		Host.tap(activity, R.id.toolbar_button_settings);
	}

	/** Back key until the popover is closed. */
	private void closeSettings() {
		while (activity.isShowingPopover()) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Host.idle();
		}
	}

	private BaseFragment top() {
		return activity.getPopoverFragment().getCurrentFragment();
	}

	private static ListView list(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** The row at position of the top screen's list, as shown. */
	private View row(int position) {
		ListView list = list(top().getView());
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		return (shown != null) ? shown : list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at position of the top screen; returns the screen then on top. */
	private BaseFragment tap(int position) {
		ListView list = list(top().getView());
		list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
		Host.idle();
		return top();
	}

	private void toggle(int position) {
		((Switch) row(position).findViewById(R.id.switchcontrol)).performClick();
		Host.idle();
	}

	/** Taps the file at position of the local files tab, and returns the player once its surface is there. */
	private BUZZMediaPlayer play(int position) throws Exception {
		BaseFileBrowser<?> browser = (BaseFileBrowser<?>) activity.getCustomTabsFragment().getCurrentFragment();
		browser.mGridView.performItemClick(null, position, position);
		return Host.playing(activity);
	}

	// General, auto-rotate off: the system setting is cleared and the activity keeps its orientation.
	@Test
	public void generalAutoRotateOffLocksTheOrientation() throws Exception {
		Settings.System.putInt(AppImpl.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		start();
		openSettings();
		tap(1);
		assertTrue(((Switch) row(1).findViewById(R.id.switchcontrol)).isChecked());
		toggle(1);
		assertEquals(0, Settings.System.getInt(AppImpl.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	// Appearance, sort by size: the local files tab re-sorts its items.
	@Test
	public void appearanceSortBySizeResortsTheLocalFiles() throws Exception {
		start("a.mp4", 3, "b.mp4", 1);
		openSettings();
		tap(2);
		tap(10);
		closeSettings();
		BaseFileBrowser<?> browser = (BaseFileBrowser<?>) activity.getCustomTabsFragment().getCurrentFragment();
		Host.until(() -> browser.getCurrentItemList().size() == 2
				&& ((BaseItemInfo) browser.getCurrentItemList().get(0)).getName().equals("b.mp4"));
	}

	// Media playback, language mode "by index" then audio stream index 2: the player starts the engine on that stream.
	@Test
	public void mediaPlaybackAudioStreamIndexReachesTheEngine() throws Exception {
		start("clip.mp4", 1);
		openSettings();
		BaseFragment playback = tap(3);
		tap(19);
		assertSame(playback, tap(1));
		tap(21);
		tap(3);
		closeSettings();
		BUZZMediaPlayer player = play(0);
		assertEquals(2, player.nativeAudioStreamIndex());
		player.onButtonStop();
	}

	// Popup play disabled: Done on the playing player stops it instead of shrinking it to a popup.
	@Test
	public void popupPlayDisabledMakesDoneStopThePlayer() throws Exception {
		start("clip.mp4", 1);
		openSettings();
		tap(3);
		tap(6);
		toggle(0);
		closeSettings();
		BUZZMediaPlayer player = play(0);
		player.getView().findViewById(R.id.buzz_player_done_button).performClick();
		Host.until(() -> activity.getMediaPlayerInstance() == null);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	// Gestures, double tap set to Stop: the player's gesture lookup answers Stop, and the
	// gesture list shows it on return, and the default again after Reset to default.
	@Test
	public void gestureDoubleTapActionReachesThePlayersLookup() throws Exception {
		start();
		openSettings();
		tap(3);
		BaseFragment gestures = tap(4);
		BaseFragment child = tap(7);
		tap(1);
		String minimize = text(4, R.id.title), stop = text(3, R.id.title);
		assertSame(child, tap(3));
		assertEquals(CommonUtility.kGestureAction_Stop, CommonUtility.getActionInfoOfGestureKindAtPosition(
				CommonUtility.kGestureKind_DoubleTap, CommonUtility.kGesturePosition_Anywhere).getInt(CommonUtility.STR_KEY_GESTURE_ACTION_TYPE));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
		assertSame(gestures, top());
		assertEquals(stop, text(7, R.id.subtitle));
		tap(26);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(minimize, text(7, R.id.subtitle));
	}

	private static void touch(View view, int action, int x, int y) {
		MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** The audio languages the player hands to the engine, in order. */
	private static String audioLanguages() {
		return PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getString("MediaPlaybackModeLanguageStringAudio", null);
	}

	// Preferred audio languages: a language added (one the device lists only with a region) comes first; dragging it below the next one saves the new order.
	@Test
	public void preferredLanguageAddedAndDraggedIsSavedInOrder() throws Exception {
		start();
		openSettings();
		tap(3);
		SettingsMediaPlaybackMediaModeLanguage languages = (SettingsMediaPlaybackMediaModeLanguage) tap(21);
		String current = languages.m_Items.get(1).getStringStrISO3Language();
		tap(languages.m_Items.size() - 1);
		ListView offered = list(top().getView()); // the device lists Chinese only with a region (zh-CN, zh-TW)
		int chinese = 0;
		while (!"zho".equals(((MediaPlaybackModeLanguageItem) offered.getAdapter().getItem(chinese)).getStringStrISO3Language()))
			chinese++;
		assertSame(languages, tap(chinese));
		assertEquals("zho," + current, audioLanguages());

		// Rows: header, zho, current, spacer, "Add Language...". Drag row 1 by its grip onto row 2.
		DragNDropListView list = (DragNDropListView) list(languages.getView());
		View grip = row(1).findViewById(R.id.ImageView01);
		Rect gripRect = new Rect(0, 0, grip.getWidth(), grip.getHeight());
		list.offsetDescendantRectToMyCoords(grip, gripRect);
		int targetY = (row(2).getTop() + row(2).getBottom()) / 2;
		touch(list, MotionEvent.ACTION_DOWN, gripRect.centerX(), gripRect.centerY());
		touch(list, MotionEvent.ACTION_MOVE, gripRect.centerX(), targetY);
		touch(list, MotionEvent.ACTION_UP, gripRect.centerX(), targetY);
		assertEquals(current + ",zho", audioLanguages());
	}

	// The system re-creates the activity (a configuration change) while the preferred languages are shown.
	@Test
	public void preferredLanguagesShownWhenTheActivityIsRecreated() throws Exception {
		ActivityController<BUZZPlayer> controller = Robolectric.buildActivity(BUZZPlayer.class).setup();
		activity = controller.get();
		Host.idle();
		openSettings();
		tap(3);
		assertTrue(tap(21) instanceof SettingsMediaPlaybackMediaModeLanguage);
		controller.recreate();
		Host.idle();
		assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SettingsMediaPlaybackMediaModeLanguage));
	}

	// Samba client, NTLMv2 on: setupSAMBAConfig rewrites samba.cfg for the engine.
	@Test
	public void sambaNtlmv2SwitchRewritesSambaCfg() throws Exception {
		start();
		openSettings();
		tap(4);
		tap(4);
		toggle(2);
		String cfg = new String(Files.readAllBytes(new File(CommonUtility.networkThumbnailCacheDir(false), "samba.cfg").toPath()), "UTF-8");
		assertTrue(cfg, cfg.contains("client ntlmv2 auth = yes"));
	}

	// File sharing, UPnP "ask permission" on: a UPnP client connecting waits for the user, who refuses it.
	@Test
	public void upnpAskPermissionMakesTheUserDecide() throws Exception {
		start();
		openSettings();
		tap(5);
		toggle(4);
		AtomicInteger allowed = new AtomicInteger(-1);
		Thread engine = new Thread(() -> allowed.set(activity.m_UPNPDiscoverThread.allowClientToConnect(0x7f000001)));
		engine.start();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.until(() -> allowed.get() == 0);
	}

	// File sharing, HTTP port set to 70000: past the last TCP port, OK keeps the stored port.
	@Test
	public void httpSharingPortPastTheLastTcpPortIsNotStored() throws Exception {
		start();
		openSettings();
		tap(5);
		tap(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("70000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(8080, SettingsFileSharingFragment.getCheckWebDAVPSharingPortPreference());
		assertEquals("8080", text(2, R.id.subtitle));
	}
}
