package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state asked before browsing, streaming or sharing.
 */
public class NetworkUtilities {

	/**
	 * Counts the connected networks, a mobile one as 1 and any other (Wi-Fi, Ethernet...) as 2,
	 * which is how the callers read it: 0 is no network, 1 is mobile data only (allowed when the
	 * cellular setting is on) and 2 or more includes a local network, which sharing needs.
	 */
	public static int getAvailableNetworks(Context context) {
		int count = 0;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			if (info.isConnected()) {
				count += (info.getType() == ConnectivityManager.TYPE_MOBILE) ? 1 : 2;
			}
		}
		return count;
	}
}
