/*
 * Gathers small helpers: UTF-8 Base64 encoding and decoding, separator splitting, file lookup
 * under a folder, packing a status and list type into one action code, and posting a notification.
 * The text helpers pass null through as null, so callers can chain them on missing preference
 * values.
 */
package com.ixveza.freeringtones.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Values kept in SharedPreferences are stored Base64-encoded.
 */
public class StringCodec {

	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the result on one line with no trailing newline, so encoded values
			// compare and join exactly as written.
			return Base64.encodeToString(str.getBytes(Constants.CHARSET), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this return serves only the
			// checked exception.
			return null;
		}
	}

	public static String decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException;
			// only the charset exception is caught.
			return new String(Base64.decode(str, Base64.NO_WRAP), Constants.CHARSET);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Empty fields are kept, trailing ones included, so "a#|##|#" gives {"a", "", ""}.
	 */
	public static String[] split(String str, String sep) {
		if (str == null) {
			return null;
		}
		// Quoting makes the separator literal, since its bar means alternation in a regex; the -1
		// limit keeps the trailing empty strings that split would otherwise drop.
		return str.split(Pattern.quote(sep), -1);
	}

	public static File getFile(Context context, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			// Creates any missing parent folders as well, so the returned file can be written at
			// once.
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	/**
	 * The list type in the hundreds and the status below, so status 12 in list 2 is 212.
	 */
	public static int actionFor(int status, int listType) {
		// Statuses from 0 to 99 stay separable from the list type; a negative status borrows from
		// it, so -33 in list 1 gives 67.
		return listType * 100 + status;
	}

	public static void showNotification(Context context, int icon, String text, int id, int flags,
			PendingIntent intent, String title, int defaults, boolean showWhen) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = context.getPackageName();
		// Re-creating a channel that already exists does not add a second one, so every call can
		// do it; the channel id is the app's package name.
		manager.createNotificationChannel(new NotificationChannel(channelId, Constants.LOG_TAG,
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, channelId)
				.setSmallIcon(icon).setContentTitle(title).setContentText(text)
				.setContentIntent(intent).setDefaults(defaults).setShowWhen(showWhen).build();
		// Extra flags are OR'd onto those the builder set, so nothing the builder set is cleared.
		notification.flags |= flags;
		// A later call with the same id replaces this notification.
		manager.notify(id, notification);
	}
}
