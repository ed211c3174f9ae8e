/*
 * Stand-in for the support library's mediarouter-v7 MediaRouteButton (served by no Maven
 * repository): a View that layouts can inflate and that takes a route selector. With no Cast
 * device on the network there is no route to offer, so it draws nothing and opens no chooser.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
	public MediaRouteButton(Context context) {
		super(context);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
	}
}
