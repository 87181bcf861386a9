/*
 * Names the SharedPreferences files and keys that the stores share, plus fixed strings for images,
 * logging, notifications, encoding and record fields.
 */
package com.ixveza.freeringtones.data;

public class Constants {

	public static final String DEFAULT_PREFS = "ads";
	public static final String STATUS_PREFS = "status";
	public static final String PENDING_PREFS = "pending";
	public static final String FLAG_PREFS = "flags";
	public static final String SUGGESTION_IDS_PREFS = "suggestion_ids";
	public static final String PENDING_KEY = "pending";
	public static final String ID_CACHE_KEY = "ids";

	public static final String IMAGE_DIR_PREFIX = "freeringtones/img";
	public static final String LOG_TAG = "freeringtones";
	/**
	 * Text of the notification posted when an advertised package is found installed, as StoresTest
	 * checks.
	 */
	public static final String NOTIFICATION_TEXT = "Ringtone installed";
	/**
	 * The one charset used both for form bodies and for the bytes under Base64 preference values.
	 */
	public static final String CHARSET = "UTF-8";
	// Must not occur in field values; URLs never hold it.
	public static final String SEPARATOR = "#|#";

	// The ad server; the system property freeringtones.api points it elsewhere.
	public static final String API_URL = System.getProperty("freeringtones.api",
			"http://127.0.0.1:8080/ads");
}
