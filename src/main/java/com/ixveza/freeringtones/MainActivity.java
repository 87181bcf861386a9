/*
 * Sets a bare ListView as the whole screen, then on a new background thread asks ApiClient for up
 * to LIST_SIZE records with action 20. The package name is passed as both payload and current
 * package. The result, or an empty list when the call returns null, goes back to the UI thread,
 * where an AdListAdapter is set on the view.
 */
package com.ixveza.freeringtones;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ixveza.freeringtones.data.AdListAdapter;
import com.ixveza.freeringtones.data.ApiClient;
import com.ixveza.freeringtones.data.RingtoneRecord;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: fetches the ad list off the UI thread and shows it.
 */
public class MainActivity extends Activity {

	/**
	 * How many records the launch request asks for; passed as fetchList's last argument.
	 */
	static final int LIST_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView listView = new ListView(this);
		setContentView(listView);
		new Thread() {
			@Override
			public void run() {
				RingtoneRecord[] ads = ApiClient.getInstance(MainActivity.this).fetchList(
						getPackageName(), 20, getPackageName(), LIST_SIZE);
				final ArrayList records = ads == null ? new ArrayList()
						: new ArrayList(Arrays.asList(ads));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listView.setAdapter(new AdListAdapter(MainActivity.this, records, listView));
					}
				});
			}
		}.start();
	}
}
