/*
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl (the library is served by no
 * Maven repository): the video callbacks the program overrides, doing nothing by default. The
 * stand-in VideoCastManager calls onApplicationConnected when the user chooses the named Cast
 * device, and none of the others.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl extends BaseCastConsumerImpl {
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	public void onApplicationDisconnected(int errorCode) {
	}

	public void onRemoteMediaPlayerMetadataUpdated() {
	}
}
