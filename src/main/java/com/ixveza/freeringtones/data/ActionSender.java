/*
 * Holds one payload with its list type and flag, and on send starts a new thread that makes a
 * single ApiClient call chosen by the type. The call's result is dropped, so callers learn nothing
 * of success or failure.
 */
package com.ixveza.freeringtones.data;

import android.content.Context;

/**
 * Sends a pending payload off the UI thread through the ApiClient call that logs failures to the
 * same list, so a failed send is queued there again (or, with saveIt, in IdHistory).
 */
public class ActionSender {

	final Context context;
	final String payload;
	final int listType;
	/**
	 * Read only for list type 3, where it goes to sendReport.
	 */
	final boolean saveIt;

	public ActionSender(Context context, String payload, int listType, boolean saveIt) {
		this.context = context;
		this.payload = payload;
		this.listType = listType;
		this.saveIt = saveIt;
	}

	public void send() {
		new Thread() {
			@Override
			public void run() {
				ApiClient api = ApiClient.getInstance(context);
				// 17, 19 and 21 are the post-only actions; 22 is the report. Like
				// DownloadStatusStore, an unknown list type goes with list 0.
				switch (listType) {
				case 1:
					api.fetchRecommendations(payload, 19, context.getPackageName());
					break;
				case 2:
					// The returned records are ignored; only the post matters here.
					api.fetchList(payload, 21, context.getPackageName(), 0);
					break;
				case 3:
					api.sendReport(payload, 22, saveIt);
					break;
				default:
					api.fetchAd(payload, 17, -1);
					break;
				}
			}
		}.start();
	}
}
