/*
 * Keeps an encoded, semicolon-separated history string under one key in the HISTORY_PREFS file,
 * appending entries and handing the whole string out for reporting. addEntry and addId append
 * through a decode and re-encode round trip with StringCodec. takeIds returns the decoded string
 * and clears the file, so each stored entry is handed out once. addEntry can pass the taken string
 * straight to ActionSender with type 3.
 */
package com.ixveza.freeringtones.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class IdHistory {
	
	/**
	 * @param forceReport
	 *            ,upload the stored ids immediately
	 */
	public static synchronized void addEntry(Context context, int id, int categoryId,
			boolean forceReport) {
		IdHistory.storeEntry(context, id, categoryId);
		if (!forceReport) {
			return;
		}

		String idStr = IdHistory.takeIds(context);
		if (idStr != null) {
			new ActionSender(context, idStr, 3, true).send();
		}
	}

	/**
	 * Each entry is "id,categoryId;". For example, id 12 with category 4 appends "12,4;", turning
	 * an earlier "7,1;" into "7,1;12,4;".
	 */
	private static void storeEntry(Context context, int id, int categoryId) {
		SharedPreferences prefs = context.getSharedPreferences(IdPrefs.HISTORY_PREFS,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		String idCache = prefs.getString(Constants.ID_CACHE_KEY, null);
		idCache = StringCodec.decode(idCache);

		if (idCache == null || "".equals(idCache)) {
			String encodedId = StringCodec.encode(id + "," + categoryId + ";");
			editor.putString(Constants.ID_CACHE_KEY, encodedId);
			editor.commit();
			return;
		}
		String newidStr = idCache + (id + "," + categoryId + ";");
		String encodedId = StringCodec.encode(newidStr);
		editor.putString(Constants.ID_CACHE_KEY, encodedId);
		editor.commit();
	}

	/**
	 * Appends a raw string and adds a ";" separator only when the history does not already end
	 * with one; for example, "7,1" plus "abc" gives "7,1;abc". Null or empty input is ignored, as
	 * is input that encodes to null or empty.
	 */
	public static synchronized void addId(Context context, String str) {
		if (str == null || "".equals(str)) {
			return;
		}
		String encodedId = StringCodec.encode(str);
		if (encodedId == null || "".equals(encodedId)) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(IdPrefs.HISTORY_PREFS,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		String ids = prefs.getString(Constants.ID_CACHE_KEY, null);
		ids = StringCodec.decode(ids);

		// Only a null history takes this branch. An empty decoded history goes on to the else
		// branch and becomes ";" plus str.
		if (ids == null) {
			editor.putString(Constants.ID_CACHE_KEY, encodedId);
			editor.commit();
			return;
		}

		if (ids.endsWith(";")) {
			ids += str;
			editor.putString(Constants.ID_CACHE_KEY, StringCodec.encode(ids));
			editor.commit();
		} else {
			ids += (";" + str);
			editor.putString(Constants.ID_CACHE_KEY, StringCodec.encode(ids));
			editor.commit();
		}
	}

	public static synchronized String takeIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(IdPrefs.HISTORY_PREFS,
				Context.MODE_PRIVATE);
		String idCache = prefs.getString(Constants.ID_CACHE_KEY, null);
		if (idCache == null || "".equals(idCache)) {
			return null;
		}

		Editor editor = prefs.edit();
		// clear removes every key in this file, not only ID_CACHE_KEY, and it commits before
		// decoding, so the history is gone even if decoding yields null.
		editor.clear();
		editor.commit();

		return StringCodec.decode(idCache);
	}
}
