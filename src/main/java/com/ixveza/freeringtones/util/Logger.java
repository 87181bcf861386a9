/*
 * Sends debug messages to Android's log under the given tag.
 */
package com.ixveza.freeringtones.util;

import android.util.Log;

public class Logger {

	public static final String TAG = "freeringtones";

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
