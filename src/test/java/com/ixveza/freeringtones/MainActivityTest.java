/*
 * Runs the launcher against the ad server from AdServerRule and checks what the list shows. The
 * first test blocks the image loader's one worker, so the rows can be seen with default icons
 * before any image arrives. After releasing it, each row's pixel must match its file under
 * stubs/images, and a fresh adapter must show the cached file at once. The second test stops the
 * server and expects an empty list, with the package name queued on pending list 2.
 */
package com.ixveza.freeringtones;

import static com.ixveza.freeringtones.StartApp.isDefaultIcon;
import static com.ixveza.freeringtones.StartApp.launch;
import static com.ixveza.freeringtones.StartApp.loadedIcons;
import static com.ixveza.freeringtones.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import com.ixveza.freeringtones.data.AdListAdapter;
import com.ixveza.freeringtones.data.AdServerRule;
import com.ixveza.freeringtones.data.Constants;
import com.ixveza.freeringtones.data.DownloadStatusStore;
import com.ixveza.freeringtones.data.RingtoneRecord;
import com.ixveza.freeringtones.loader.ImageLoader;
import com.ixveza.freeringtones.view.AdItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public AdServerRule server = new AdServerRule();

	@Test
	public void launcherShowsAdsWithDefaultIconsThenTheirImages() throws Exception {
		// hold the loader's one thread until the rows have been seen with the default icon
		CountDownLatch held = new CountDownLatch(1);
		// Resolving an absolute path against API_URL keeps the server's host and port but drops
		// its /ads path.
		URL image = new URL(new URL(Constants.API_URL), "/images/bell.png");
		// This download finishes, then its listener waits on the latch on the loader thread, so
		// row images queued after it wait too.
		ImageLoader.getInstance().load(null, image.toString(), 0, (tag, file) -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		}, File.createTempFile("held", ".png"));

		ListView list = launch();
		waitFor(() -> list.getAdapter() != null);
		// Every record fits on screen, so the child count equals the record count.
		assertEquals(3, list.getChildCount());
		// Row 1's texts in column order, then its icon state; 1024 KB comes from a size between
		// 1048576 and 1049599 bytes.
		assertEquals("chimes.example | Ambient | 2.0 | 1024 KB | default icon",
				StartApp.describe((AdItemView) list.getChildAt(1)));
		for (int i = 0; i < 3; i++) {
			assertTrue(isDefaultIcon((AdItemView) list.getChildAt(i)));
		}

		held.countDown();
		// Row images load only after the latch opens; this waits until all three rows show a
		// bitmap.
		waitFor(() -> loadedIcons(list) == 3);
		List<RingtoneRecord> records = new ArrayList<RingtoneRecord>();
		for (int i = 0; i < 3; i++) {
			RingtoneRecord ad = (RingtoneRecord) list.getAdapter().getItem(i);
			records.add(ad);
			// Takes the file name after the last slash of the record's image URL and reads the
			// same pixel from the served file.
			int expected = BitmapFactory.decodeFile("stubs/images/"
					+ ad.imageUrl.substring(ad.imageUrl.lastIndexOf("/") + 1)).getPixel(24, 24);
			assertEquals(expected, pixel((AdItemView) list.getChildAt(i)));
		}

		// cached files are shown at once
		AdListAdapter cached = new AdListAdapter(list.getContext(), records, list);
		// A null convertView makes getView build a new row; getting the same pixel shows the
		// downloaded file was used without the loader.
		AdItemView fresh = (AdItemView) cached.getView(2, null, list);
		assertEquals(pixel((AdItemView) list.getChildAt(2)), pixel(fresh));
	}

	static int pixel(AdItemView row) {
		// Throws ClassCastException while the row still shows its default icon, so call it only
		// after the image is in.
		return ((BitmapDrawable) row.iconView.getDrawable()).getBitmap().getPixel(24, 24);
	}

	@Test
	public void serverDownLeavesTheListEmptyAndLogsTheFailure() throws Exception {
		// Stopped before launch, so the list request fails and its payload, the package name, goes
		// to pending list 2.
		server.stop();
		ListView list = launch();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getPackageName(), DownloadStatusStore.popPending(context, 2));
	}
}
