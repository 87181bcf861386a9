/*
 * Stores suggested RingtoneRecords in the "test" preferences file keyed by id, with an index file,
 * SUGGESTION_IDS_PREFS, holding the same ids. getSuggestions draws up to three random ids from the
 * index and deserializes each record. It keeps records that are not the refresh id, not installed
 * on the device by package name, and not in DownloadStatusStore's installed ids. Records found in
 * those installed ids are deleted from both files.
 */
package com.ixveza.freeringtones.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuggestionStore {
	
	/**
	 * The id is indexed only after the record commit succeeds. The result of saveId is ignored, so
	 * true can be returned even when the index was not updated.
	 */
	public static synchronized boolean saveSuggestion(Context context, RingtoneRecord sug) {
		SharedPreferences prefs = context.getSharedPreferences("test",
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(sug.id + "", sug.serialize());
		if (!editor.commit()) {
			return false;
		}
		saveId(context, sug);
		return true;
	}

	/**
	 * Returns null when the index is empty, otherwise a list of at most three. Skipped ids are not
	 * replaced by others, so fewer than three can come back. refreshId must be non-null.
	 */
	public static synchronized List getSuggestions(Context context, String refreshId) {
		SharedPreferences prefs = context.getSharedPreferences("test",
				Context.MODE_PRIVATE);
		ArrayList<String> ids = loadIds(context);
		if (ids == null) {
			return null;
		}
		Iterator<String> its = ids.iterator();
		List<RingtoneRecord> suggestions = new ArrayList<RingtoneRecord>();
		RingtoneRecord sug = null;
		String str = null;
		int count = 0;
		ArrayList downloadIds = DownloadStatusStore.getInstalledIds(context);
		List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(0);
		// ++count in the condition caps the loop at three passes, matching the at-most-three ids
		// from loadIds; with two ids it runs twice.
		while (its.hasNext() && ++count <= 3) {
			str = its.next();
			str = prefs.getString(str, null);
			sug = new RingtoneRecord();
			// A missing record string or a failed deserialize just skips the id, and its index
			// entry stays.
			if (sug.deserialize(str)) {
				if (!refreshId.equals(sug.id + "")) {
					boolean hasInstall = false;
					Iterator<PackageInfo> it = apps.iterator();
					while (it.hasNext()) {
						if (sug.packageName.equals(it.next().packageName)) {
							hasInstall = true;
							break;
						}
					}
					if (!hasInstall) {
						// sug.id is boxed to Integer here, so it matches only if downloadIds holds
						// Integer values.
						if (!downloadIds.contains(sug.id)) {
							suggestions.add(sug);
						} else {
							removeSuggestion(context, sug.id + "");
						}
					}
					hasInstall = false;
				}
			}
		}
		return suggestions;
	}

	public static synchronized void removeSuggestion(Context context, String id) {
		SharedPreferences prefs = context.getSharedPreferences("test",
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove(id);
		editor.commit();
		removeId(context, id);
	}

	private static boolean saveId(Context context, RingtoneRecord sug) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SUGGESTION_IDS_PREFS,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(sug.id + "", sug.id + "");
		if (!editor.commit()) {
			return false;
		}
		return true;
	}

	private static void removeId(Context context, String id) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SUGGESTION_IDS_PREFS,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove(id);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	private static ArrayList loadIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SUGGESTION_IDS_PREFS,
				Context.MODE_PRIVATE);
		ArrayList<String> sug = new ArrayList<String>();
		Map<String, String> maps = (Map<String, String>) prefs.getAll();
		if (maps == null || maps.size() <= 0) {
			return null;
		}
		Set<String> keys = maps.keySet();
		List<String> keylist = new ArrayList<String>();
		for (String key : keys) {
			keylist.add(key);
		}
		Collections.shuffle(keylist);
		int size = keylist.size();
		int min = size < 3 ? size : 3;
		for (int i = 0; i < min; i++) {
			sug.add(keylist.get(i));
		}
		return sug;
	}

}
