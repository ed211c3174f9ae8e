package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CustomBarButtonView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the device does around the program under Robolectric: runs the main looper, and makes the
 * surfaces of the surface views shown (Robolectric makes none, so no surfaceCreated arrives).
 */
public final class Host {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (at most about 10 s), and asserts that it does. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Tells the callbacks of every surface view under root that its surface was created. */
	public static void createSurfaces(View root) {
		if (root instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) root).getHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) root).getFakeSurfaceHolder().getCallbacks())) {
				// A GLSurfaceView listens to its own holder; its GL thread needs a real display.
				if (callback != root)
					callback.surfaceCreated(holder);
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				createSurfaces(((ViewGroup) root).getChildAt(i));
		}
	}

	/** Joins the device to a Wi-Fi network (Robolectric's device has mobile data only). */
	public static void connectWifi() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the shown screen's bar button whose item has the id (also when folded into the overflow menu). */
	public static void tap(Activity activity, int itemId) {
		View button = barButton(activity.getWindow().getDecorView(), itemId);
		assertNotNull("no bar button " + itemId, button);
		button.performClick();
		idle();
	}

	private static View barButton(View view, int itemId) {
		if (view instanceof CustomBarButtonView) {
			BarButtonItem item = ((CustomBarButtonView) view).getBarButtonItem();
			return item != null && item.getItemId() == itemId ? view : null;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = barButton(((ViewGroup) view).getChildAt(i), itemId);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
