/*
 * Stand-in for the support library's mediarouter-v7 MediaRouteSelector (mediarouter-v7 is served
 * by no Maven repository at any version tried). It stands for the routes of one kind: the one that
 * makes it gives the Callback that answers which route of that kind there is and takes the
 * user's choice (the Cast stand-in VideoCastManager, for Cast devices).
 */
package android.support.v7.media;

public final class MediaRouteSelector {
	private final MediaRouter.Callback mCallback;

	public MediaRouteSelector(MediaRouter.Callback callback) {
		mCallback = callback;
	}

	public MediaRouter.Callback getCallback() {
		return mCallback;
	}
}
