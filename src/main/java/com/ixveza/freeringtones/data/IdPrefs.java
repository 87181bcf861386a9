/*
 * SharedPreferences file names used by the id stores.
 */
package com.ixveza.freeringtones.data;

public class IdPrefs {
	public static final String STORE_PREFS = "id_store";
	public static final String PREFS_NAME = "id_pending";
	public static final String HISTORY_PREFS = "id_history";
}
