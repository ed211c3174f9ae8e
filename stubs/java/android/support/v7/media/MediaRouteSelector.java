/*
 * Stand-in for the support library's mediarouter-v7 MediaRouteSelector (mediarouter-v7 is served
 * by no Maven repository at any version tried). It selects nothing: with no Cast device on the
 * network there is no route to match.
 */
package android.support.v7.media;

public final class MediaRouteSelector {
}
