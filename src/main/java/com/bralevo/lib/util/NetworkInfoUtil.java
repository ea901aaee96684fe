/*
 * Static helpers that use the context in GlobalData, so App.onCreate must have run first.
 * isAvailable is true only for an active network that is connected, and toggleMobileData switches
 * mobile data through TelephonyManager.
 */
package com.bralevo.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bralevo.data.GlobalData;

public class NetworkInfoUtil {
	public static boolean isAvailable() {
		ConnectivityManager cm = (ConnectivityManager) GlobalData.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void toggleMobileData(boolean enabled) {
		TelephonyManager tm = (TelephonyManager) GlobalData.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm.setDataEnabled(enabled);
	}
}
