/*
 * Tells whether Wi-Fi is switched on, and gives false where the system returns no WifiManager.
 */
package com.xs.udp;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtil {
	public static boolean isWifiOpen(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}
}
