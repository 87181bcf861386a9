/*
 * SharedPreferences file name used by the list store.
 */
package com.ixveza.freeringtones.data;

public class ListPrefs {
	public static final String PREFS_NAME = "list";
}
