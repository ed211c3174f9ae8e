package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CustomBarButtonView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

	/** As until, but the looper's clock runs on meanwhile, so that what is posted with a delay falls due. */
	public static void untilLater(BooleanSupplier done) throws InterruptedException {
		until(() -> {
			later(10);
			return done.getAsBoolean();
		});
	}

	/** Tells the callbacks of every surface view under root that its surface was created, at its size. */
	public static void createSurfaces(View root) {
		if (root instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) root).getHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) root).getFakeSurfaceHolder().getCallbacks())) {
				// A GLSurfaceView listens to its own holder; its GL thread needs a real display.
				if (callback != root) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, root.getWidth(), root.getHeight());
				}
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				createSurfaces(((ViewGroup) root).getChildAt(i));
		}
	}

	/** Once the player shows its video view, makes its surface and waits until the engine plays. */
	public static BUZZMediaPlayer playing(BUZZPlayer activity) throws InterruptedException {
		until(() -> activity.getMediaPlayerInstance() != null && activity.getMediaPlayerInstance().getView() != null
				&& activity.getMediaPlayerInstance().getView().findViewById(BUZZMediaPlayer.view_id_surface) != null);
		BUZZMediaPlayer player = activity.getMediaPlayerInstance();
		createSurfaces(player.getView());
		until(() -> player.nativeIsPlaying() != 0);
		return player;
	}

	/** Joins the device to a Wi-Fi network (Robolectric's device has mobile data only). */
	public static void connectWifi() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the shown screen's bar button whose item has the id (also when folded into the overflow menu). */
	public static void tap(Activity activity, int itemId) throws InterruptedException {
		tap(activity, item -> item.getItemId() == itemId);
	}

	/** Taps the shown screen's bar button with the title. */
	public static void tap(Activity activity, String title) throws InterruptedException {
		tap(activity, item -> title.equals(item.mTitle));
	}

	/** Waits until the button shows (a browser sets its toolbar once its loading thread reports), then taps it. */
	private static void tap(Activity activity, Predicate<BarButtonItem> which) throws InterruptedException {
		until(() -> barButton(activity.getWindow().getDecorView(), which) != null);
		View button = barButton(activity.getWindow().getDecorView(), which);
		button.performClick();
		idle();
	}

	private static View barButton(View view, Predicate<BarButtonItem> which) {
		if (view instanceof CustomBarButtonView) {
			BarButtonItem item = ((CustomBarButtonView) view).getBarButtonItem();
			return item != null && which.test(item) ? view : null;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = barButton(((ViewGroup) view).getChildAt(i), which);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * One HTTP/1.1 request to 127.0.0.1:port from the loopback address from (retried while the server
	 * thread is still binding); the whole answer, empty when the server closes without one.
	 */
	public static String http(String from, int port, String method, String path, String headers, String body) throws Exception {
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(from), 0)) {
				socket.getOutputStream().write((method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n" + headers
						+ "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
				return new String(socket.getInputStream().readAllBytes(), "UTF-8");
			} catch (ConnectException e) {
				if (tries == 30)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Lets the main looper's clock run on by ms, running what falls due then (delayed posts). */
	public static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
