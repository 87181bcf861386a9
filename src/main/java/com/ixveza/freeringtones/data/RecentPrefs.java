/*
 * SharedPreferences file name used by the recent store.
 */
package com.ixveza.freeringtones.data;

public class RecentPrefs {
	public static final String PREFS_NAME = "recent";
}
