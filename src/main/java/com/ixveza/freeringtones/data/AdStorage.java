/*
 * Persists RingtoneRecord objects as serialized strings in one of four SharedPreferences files
 * chosen by storeId, keyed by the record id as a decimal string. Each operation resolves its file
 * through getPrefs, so a record saved under one storeId is only seen by calls that use the same
 * storeId. Loading deserializes the stored string and returns null when that fails.
 */
package com.ixveza.freeringtones.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdStorage {
	
	/**
	 * The commit is synchronous and its result is returned. Saving an id that already exists
	 * replaces the earlier record.
	 */
	public static synchronized boolean save(Context context, RingtoneRecord ad, int storeId) {
		SharedPreferences prefs = getPrefs(context, storeId);
		Editor editor = prefs.edit();
		editor.putString(ad.id + "", ad.serialize());
		return editor.commit();
	}

	public static synchronized RingtoneRecord load(Context context, String id, int storeId) {
		// A null or empty id returns null without touching storage.
		if (id == null || "".equals(id)) {
			return null;
		}
		SharedPreferences prefs = getPrefs(context, storeId);
		String result = prefs.getString(id, null);
		if (result == null) {
			return null;
		}
		RingtoneRecord record = new RingtoneRecord();
		if (!record.deserialize(result)) {
			return null;
		}
		// The source is overwritten with the store id, so a loaded record reports which store it
		// came from.
		record.source = storeId;
		return record;
	}

	/**
	 * Scans every record from loadAll and returns the first whose packageName matches. It returns
	 * null when there is no match or the store is empty. packageName must be non-null, since
	 * equals is called on it.
	 */
	public static synchronized RingtoneRecord findByPackageName(Context context, String packageName,
			int storeId) {
		List<RingtoneRecord> records = loadAll(context, storeId);
		if (records != null && records.size() > 0) {
			for (RingtoneRecord r : records) {
				if (packageName.equals(r.packageName)) {
					return r;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static List loadAll(Context context, int storeId) {
		SharedPreferences prefs = getPrefs(context, storeId);
		Map<String, String> values = (Map<String, String>) prefs.getAll();
		if (values == null || values.size() <= 0) {
			return null;
		}
		Iterator<String> keyit = values.keySet().iterator();
		String result = null;
		RingtoneRecord record = null;
		List<RingtoneRecord> records = new ArrayList<RingtoneRecord>();
		while (keyit.hasNext()) {
			result = prefs.getString(keyit.next(), null);
			record = new RingtoneRecord();
			if (!record.deserialize(result)) {
				Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
				return null;
			}

			try {
				records.add(record);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return records;
	}

	public static synchronized void remove(Context context, String id, int storeId) {
		SharedPreferences prefs = getPrefs(context, storeId);
		Editor editor = prefs.edit();
		editor.remove(id);
		editor.commit();
	}

	/**
	 * Store ids 0 to 3 each select a file. Any other value falls back to DEFAULT_PREFS, the same
	 * file as 0.
	 */
	private static SharedPreferences getPrefs(Context context, int storeId) {
		String prefsName = Constants.DEFAULT_PREFS;
		switch (storeId) {
		case 0:
			prefsName = Constants.DEFAULT_PREFS;
			break;
		case 1:
			prefsName = ListPrefs.PREFS_NAME;
			break;
		case 2:
			prefsName = RecentPrefs.PREFS_NAME;
			break;
		case 3:
			prefsName = IdPrefs.STORE_PREFS;
			break;
		default:
			break;
		}
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

}
