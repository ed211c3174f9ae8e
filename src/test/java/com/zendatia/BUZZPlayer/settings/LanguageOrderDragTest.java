package com.zendatia.BUZZPlayer.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.DragNDropListView;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J54: dragging a preferred language to another row reorders the saved list. */
@RunWith(RobolectricTestRunner.class)
public class LanguageOrderDragTest {

	private static void touch(View view, int action, int x, int y) {
		MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void draggingTheFirstLanguageOntoTheThirdMovesItThere() {
		String key = "MediaPlaybackModeLanguageStringaudio";
		PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit().putString(key, "eng,fra,deu").commit();
		BUZZPlayer activity = Robolectric.buildActivity(BUZZPlayer.class).setup().get();
		SettingsMediaPlaybackMediaModeLanguage fragment = new SettingsMediaPlaybackMediaModeLanguage("Audio", "audio");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NavigationFragment(fragment)).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		// Rows: header, eng, fra, deu, spacer, "Add Language...". Language 0 is row 1.
		DragNDropListView list = (DragNDropListView) fragment.getView().findViewById(R.id.listDragNDrop);
		View grip = list.getChildAt(1).findViewById(R.id.ImageView01);
		Rect gripRect = new Rect(0, 0, grip.getWidth(), grip.getHeight());
		list.offsetDescendantRectToMyCoords(grip, gripRect);
		View target = list.getChildAt(3);
		int targetY = (target.getTop() + target.getBottom()) / 2;
		touch(list, MotionEvent.ACTION_DOWN, gripRect.centerX(), gripRect.centerY());
		touch(list, MotionEvent.ACTION_MOVE, gripRect.centerX(), targetY);
		touch(list, MotionEvent.ACTION_UP, gripRect.centerX(), targetY);

		assertEquals("fra,deu,eng", PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getString(key, null));
		assertEquals("eng", fragment.m_Items.get(3).getStringStrISO3Language());
	}
}
