/*
 * Stand-in for the support library's mediarouter-v7 MediaRouteButton (served by no Maven
 * repository): a View that layouts can inflate and that takes a route selector. It draws
 * nothing. A tap offers the selector's route, if there is one: in a list to choose it, or, once
 * chosen, in a dialog to disconnect from it.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
	private MediaRouteSelector mSelector;

	public MediaRouteButton(Context context) {
		super(context);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		mSelector = selector;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		final MediaRouter.Callback callback = mSelector == null ? null : mSelector.getCallback();
		final MediaRouter.RouteInfo route = callback == null ? null : callback.getRoute();
		if (route == null) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (route.isSelected()) {
			builder.setTitle(route.getName()).setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onRouteUnselected(route);
				}
			});
		} else {
			builder.setItems(new CharSequence[] { route.getName() }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onRouteSelected(route);
				}
			});
		}
		builder.show();
		return true;
	}
}
