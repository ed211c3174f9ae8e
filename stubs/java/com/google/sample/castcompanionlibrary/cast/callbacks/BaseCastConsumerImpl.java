/*
 * Stand-in for the Cast Companion Library's BaseCastConsumerImpl (the library is served by no
 * Maven repository): the callbacks the program overrides, doing nothing by default. The stand-in
 * VideoCastManager calls onCastDeviceDetected, onCastAvailabilityChanged and onDisconnected once
 * the host has named a Cast device (VideoCastManager.setDevice), and none of the others.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

public class BaseCastConsumerImpl {
	public void onCastAvailabilityChanged(boolean castPresent) {
	}

	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}

	public void onDisconnected() {
	}

	public void onFailed(int resourceId, int statusCode) {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectivityRecovered() {
	}
}
