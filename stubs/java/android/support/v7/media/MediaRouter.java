/*
 * Stand-in for the support library's mediarouter-v7 MediaRouter (served by no Maven repository):
 * only its RouteInfo type, which the Cast callbacks name. No route is ever found here.
 */
package android.support.v7.media;

public final class MediaRouter {
	private MediaRouter() {
	}

	public static class RouteInfo {
		private RouteInfo() {
		}
	}
}
