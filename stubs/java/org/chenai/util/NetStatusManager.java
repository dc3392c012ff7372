// Stand-in for the developer's util jar (org.chenai.util), written for this project.
package org.chenai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusManager {

	/** True when the active network is connected (needs ACCESS_NETWORK_STATE). */
	@SuppressWarnings("deprecation")
	public static boolean isNetWorkStatus(Context cxt) {
		ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
