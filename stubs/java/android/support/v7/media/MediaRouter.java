/*
 * Stand-in for the support library's mediarouter-v7 MediaRouter (served by no Maven repository):
 * its RouteInfo type, which the Cast callbacks name, and a Callback through which the route
 * chooser (MediaRouteButton) asks which route there is and tells the user's choice. Routes are
 * found by whoever gives the Callback: the Cast stand-in VideoCastManager.
 */
package android.support.v7.media;

public final class MediaRouter {
	private MediaRouter() {
	}

	public interface Callback {
		/** @return the route on the network, or null when there is none */
		RouteInfo getRoute();

		void onRouteSelected(RouteInfo route);

		void onRouteUnselected(RouteInfo route);
	}

	/** A device on the network, by its name; selected while the user has it chosen. */
	public static class RouteInfo {
		private final String mName;
		private final boolean mSelected;

		public RouteInfo(String name, boolean selected) {
			mName = name;
			mSelected = selected;
		}

		public String getName() {
			return mName;
		}

		public boolean isSelected() {
			return mSelected;
		}
	}
}
