/*
 * Shares helpers with the other tests. launch resolves the manifest's launcher activity and
 * returns the ListView it set as content, and waitFor drives the main looper while background
 * threads work. loadedIcons, isDefaultIcon and describe read the rows back. start waits until
 * every visible row has its image before printing each row.
 */
package com.ixveza.freeringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixveza.freeringtones.view.AdItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The app's start in its host here: launches the manifest's launcher Activity under Robolectric,
 * against the stand-in ad server already running (see README), and prints what the list shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ListView list = launch();
		waitFor(() -> list.getAdapter() != null);
		// Waits for the visible rows only, since only on-screen rows are children of the ListView.
		waitFor(() -> loadedIcons(list) == list.getChildCount());
		// getCount is the adapter's record count, which can exceed the number of rows printed
		// below.
		System.out.println("The list shows " + list.getCount() + " ads:");
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(describe((AdItemView) list.getChildAt(i)));
		}
	}

	/** Starts the Activity that the launcher intent resolves to and returns its ListView. */
	static ListView launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo;
		// setup drives the activity through create, start, resume and visible, so onCreate has
		// started the fetch thread before this returns.
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
		// MainActivity's content view is the ListView itself, so it is the first child of
		// android.R.id.content.
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds; if the condition never holds this returns
		// quietly, and the caller's next assert fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Idling the paused main looper runs tasks posted with runOnUiThread, such as the one
			// that sets the adapter.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static int loadedIcons(ListView list) {
		int loaded = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (!isDefaultIcon((AdItemView) list.getChildAt(i))) {
				loaded++;
			}
		}
		return loaded;
	}

	// The loaded image is the only bitmap a row shows; the default icon is an adaptive icon.
	static boolean isDefaultIcon(AdItemView row) {
		// A row with no drawable at all also counts as default, since null is no instance of
		// anything.
		return !(row.iconView.getDrawable() instanceof BitmapDrawable);
	}

	static String describe(AdItemView row) {
		StringBuilder texts = new StringBuilder();
		// Child 1 is the text column that AdItemView adds after the icon.
		ViewGroup column = (ViewGroup) row.getChildAt(1);
		for (int i = 0; i < column.getChildCount(); i++) {
			texts.append(((TextView) column.getChildAt(i)).getText()).append(" | ");
		}
		// Each text ends with " | ", so the icon state is always the last field.
		return texts + (isDefaultIcon(row) ? "default icon" : "loaded image");
	}
}
