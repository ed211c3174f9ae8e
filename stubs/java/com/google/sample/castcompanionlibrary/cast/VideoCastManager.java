/*
 * Stand-in for the Cast Companion Library's VideoCastManager (the library is served by no Maven
 * repository). It answers as a setup with no Cast device on the network: no route is ever found,
 * so no consumer is called back, isConnected() is false, and every call that needs a connected
 * device throws NoConnectionException, as the library does when not connected.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.BaseCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class VideoCastManager {
	private static VideoCastManager sInstance;
	private final MediaRouteSelector mMediaRouteSelector = new MediaRouteSelector();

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
	}

	public void removeBaseCastConsumer(BaseCastConsumerImpl listener) {
	}

	public void addVideoCastConsumer(VideoCastConsumerImpl listener) {
	}

	public void removeVideoCastConsumer(VideoCastConsumerImpl listener) {
	}

	public void incrementUiCounter() {
	}

	public void decrementUiCounter() {
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void loadMedia(MediaInfo media, boolean autoPlay, int position)
			throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void play() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void pause() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void stop() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public void setVolume(double volume) throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}

	public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
		throw new NoConnectionException();
	}
}
