/*
 * Stand-in for the Cast Companion Library's VideoCastManager (the library is served by no Maven
 * repository). With no Cast device named it answers as a network without one: no route is ever
 * found, so no consumer is called back, isConnected() is false, and every call that needs a
 * connected device throws NoConnectionException, as the library does when not connected.
 * The host names one device with setDevice. Then, as the library does, discovery (a screen
 * showing: incrementUiCounter) reports it to the consumers (onCastDeviceDetected,
 * onCastAvailabilityChanged(true)); choosing it on the MediaRouteButton connects, and the video
 * consumers get onApplicationConnected; disconnecting there gives the consumers onDisconnected.
 * Consumers are called back on the main thread. The media calls answer from what is kept here:
 * the MediaInfo loadMedia was given, playing or paused, the volume, and a position (ms) that moves
 * with the clock while playing. It fetches no media: the duration is the one the host gives.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.BaseCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCastManager {
	private static VideoCastManager sInstance;
	private static String sDevice;
	private static long sDuration;
	private final List<BaseCastConsumerImpl> mConsumers = new CopyOnWriteArrayList<BaseCastConsumerImpl>();
	private final MediaRouteSelector mMediaRouteSelector = new MediaRouteSelector(new MediaRouter.Callback() {
		public MediaRouter.RouteInfo getRoute() {
			return sDevice == null ? null : new MediaRouter.RouteInfo(sDevice, isConnected());
		}

		public void onRouteSelected(MediaRouter.RouteInfo route) {
			setConnected(true);
		}

		public void onRouteUnselected(MediaRouter.RouteInfo route) {
			setConnected(false);
		}
	});
	private boolean mConnected;
	private MediaInfo mMedia;
	private boolean mPlaying;
	private long mPosition;
	private long mPositionTime;
	private double mVolume = 1.0;

	private VideoCastManager() {
	}

	/** One manager per process, as in the library; the application id is only kept by a real one. */
	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null) {
			sInstance = new VideoCastManager();
		}
		return sInstance;
	}

	/**
	 * The host's part, while no screen of the program runs: names the one Cast device on the
	 * network, playing media of the given length (ms), or none (null). A connection to the device
	 * before ends silently, and the next initialize makes a new manager.
	 */
	public static synchronized void setDevice(String name, long duration) {
		if (sInstance != null) {
			synchronized (sInstance) {
				sInstance.mConnected = false;
			}
		}
		sInstance = null;
		sDevice = name;
		sDuration = duration;
	}

	public void enableFeatures(int capabilities) {
	}

	public void setContext(Context context) {
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
	}

	public MediaRouteSelector getMediaRouteSelector() {
		return mMediaRouteSelector;
	}

	public void addBaseCastConsumer(BaseCastConsumerImpl listener) {
		mConsumers.add(listener);
	}

	public void removeBaseCastConsumer(BaseCastConsumerImpl listener) {
		mConsumers.remove(listener);
	}

	public void addVideoCastConsumer(VideoCastConsumerImpl listener) {
		mConsumers.add(listener);
	}

	public void removeVideoCastConsumer(VideoCastConsumerImpl listener) {
		mConsumers.remove(listener);
	}

	/** A screen shows: discovery finds the named device, if any. */
	public void incrementUiCounter() {
		final String device = sDevice;
		if (device != null) {
			callBack(new Runnable() {
				public void run() {
					for (BaseCastConsumerImpl consumer : mConsumers) {
						consumer.onCastDeviceDetected(new MediaRouter.RouteInfo(device, isConnected()));
						consumer.onCastAvailabilityChanged(true);
					}
				}
			});
		}
	}

	public void decrementUiCounter() {
	}

	/** The user chose the device (true) or disconnected from it on the route button. */
	private void setConnected(final boolean connected) {
		synchronized (this) {
			mConnected = connected;
		}
		callBack(new Runnable() {
			public void run() {
				for (BaseCastConsumerImpl consumer : mConsumers) {
					if (!connected) {
						consumer.onDisconnected();
					} else if (consumer instanceof VideoCastConsumerImpl) {
						// No application metadata: the program reads none.
						((VideoCastConsumerImpl) consumer).onApplicationConnected(null, "1", true);
					}
				}
			}
		});
	}

	private static void callBack(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	private void checkConnected() throws NoConnectionException {
		if (!mConnected) {
			throw new NoConnectionException();
		}
	}

	public synchronized boolean isConnected() {
		return mConnected;
	}

	public synchronized boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		return mPlaying;
	}

	public synchronized void loadMedia(MediaInfo media, boolean autoPlay, int position)
			throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		mMedia = media;
		mPosition = position;
		mPositionTime = System.currentTimeMillis();
		mPlaying = autoPlay;
	}

	/** The media loadMedia was given, until stop; null when none. */
	public synchronized MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		return mMedia;
	}

	public synchronized void play() throws TransientNetworkDisconnectionException, NoConnectionException {
		getCurrentMediaPosition();
		mPlaying = mMedia != null;
	}

	public synchronized void pause() throws TransientNetworkDisconnectionException, NoConnectionException {
		getCurrentMediaPosition();
		mPlaying = false;
	}

	public synchronized void stop() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		mMedia = null;
		mPlaying = false;
		mPosition = 0;
	}

	public synchronized void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
		getCurrentMediaPosition();
		mPosition = Math.min(getMediaDuration(), position);
	}

	public synchronized long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		return mMedia == null ? 0 : sDuration;
	}

	public synchronized long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		long now = System.currentTimeMillis();
		if (mPlaying) {
			mPosition = Math.min(sDuration, mPosition + now - mPositionTime);
		}
		mPositionTime = now;
		return mPosition;
	}

	public synchronized void setVolume(double volume) throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		mVolume = volume;
	}

	public synchronized double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnected();
		return mVolume;
	}
}
