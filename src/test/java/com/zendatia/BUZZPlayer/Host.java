package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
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

	/** Lets the main looper's clock run on by ms, running what falls due then (delayed posts). */
	public static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
