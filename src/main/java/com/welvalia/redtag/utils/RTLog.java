/*
 * Thin wrappers over android.util.Log that write debug, info or error messages only while the
 * static isLogEnabled flag is true.
 */
package com.welvalia.redtag.utils;

import android.util.Log;

public class RTLog {

	private static boolean isLogEnabled = true;

	public static void log(String msg) {
		if (isLogEnabled) {
			Log.d("Log", msg);
		}
	}

	public static void logInfo(String msg) {
		if (isLogEnabled) {
			Log.i("Log info", msg);
		}
	}
	
	public static void logError(String msg) {
		if (isLogEnabled) {
			// Error messages use the same "Log info" tag as logInfo.
			Log.e("Log info", msg);
		}
	}
}
