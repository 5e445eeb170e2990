package com.xs.udp;

import android.util.Log;

import com.xs.view.pad.BuildConfig;

/**
 * Logcat output that is quiet unless BuildConfig.DEBUG is set.
 */
public class LogUtils {
	private static final String TAG = "pad";

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, msg);
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, msg);
	}
}
