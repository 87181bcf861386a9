/*
 * Exercises the SharedPreferences-backed stores. DownloadStatusStore's status order -33, 9, 12 is
 * tested with its per-type pending lists and installed check, alongside SuggestionStore's
 * filtering, FlagStore and IdHistory.
 */
package com.ixveza.freeringtones.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	// Accepted status changes are sent at once: the stand-in takes them, so nothing comes back.
	@Rule
	public AdServerRule server = new AdServerRule();

	Context c;

	@Before
	public void setUp() {
		c = RuntimeEnvironment.getApplication();
	}

	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Robolectric's shadow package manager then reports the package as installed.
		shadowOf(c.getPackageManager()).installPackage(info);
	}

	static RingtoneRecord record(int id) {
		RingtoneRecord record = new RingtoneRecord();
		record.id = id;
		// Package names follow the id, so install("com.example.ad4") matches record(4).
		record.packageName = "com.example.ad" + id;
		return record;
	}

	@Test
	public void statusMovesFromMinus33To9To12AndNeverBack() {
		// 9 or 12 with no status stored yet is accepted but stores nothing
		DownloadStatusStore.applyStatus(c, 1, 5, 9, 3);
		assertFalse(DownloadStatusStore.hasStatus(c, 1));
		// -33 starts a status even when none was stored.
		DownloadStatusStore.applyStatus(c, 1, 5, -33, 3);
		assertTrue(DownloadStatusStore.hasStatus(c, 1));

		// 12 is refused from -33 and appends nothing
		DownloadStatusStore.popPending(c, 3);
		DownloadStatusStore.applyStatus(c, 1, 6, 12, 3);
		assertNull(DownloadStatusStore.popPending(c, 3));
		assertEquals(Arrays.asList(), DownloadStatusStore.getInstalledIds(c));

		// 9 is accepted after -33, and a later -33 still leaves id 1 among the downloaded ids.
		DownloadStatusStore.applyStatus(c, 1, 7, 9, 3);
		DownloadStatusStore.applyStatus(c, 1, 8, -33, 3);
		assertEquals(Arrays.asList(1), DownloadStatusStore.getDownloadedIds(c));

		// the accepted 12 is appended and kept, not sent
		DownloadStatusStore.popPending(c, 3);
		// From 9, the 12 is accepted and moves id 1 from downloaded to installed, and its id and
		// second number stay on list 3.
		DownloadStatusStore.applyStatus(c, 1, 9, 12, 3);
		assertEquals("1,9;", DownloadStatusStore.popPending(c, 3));
		assertEquals(Arrays.asList(1), DownloadStatusStore.getInstalledIds(c));
		assertEquals(Arrays.asList(), DownloadStatusStore.getDownloadedIds(c));
	}

	@Test
	public void checkInstalledMovesAnInstalledDownloadTo12() {
		AdStorage.save(c, record(4), 0);
		DownloadStatusStore.applyStatus(c, 4, 1, -33, 0);
		DownloadStatusStore.applyStatus(c, 4, 2, 9, 0);
		// The package is not installed yet, so checkInstalled finds nothing and returns false.
		assertFalse(DownloadStatusStore.checkInstalled(c, 0));

		install("com.example.ad4");
		// Once the saved record's package is installed, checkInstalled moves id 4 to installed,
		// removes its record from store 0 and posts notification 4.
		assertTrue(DownloadStatusStore.checkInstalled(c, 0));
		assertEquals(Arrays.asList(4), DownloadStatusStore.getInstalledIds(c));
		assertNull(AdStorage.load(c, "4", 0));
		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(Constants.NOTIFICATION_TEXT, shadowOf(nm).getNotification(4).extras
				.getString("android.text"));
	}

	@Test
	public void suggestionsSkipRefreshIdInstalledAndStatus12() {
		install("com.example.ad2");
		DownloadStatusStore.applyStatus(c, 3, 1, -33, 3);
		DownloadStatusStore.applyStatus(c, 3, 1, 9, 3);
		DownloadStatusStore.applyStatus(c, 3, 1, 12, 3);
		for (int id = 1; id <= 3; id++) {
			SuggestionStore.saveSuggestion(c, record(id));
		}
		// Id 1 is the refresh id, id 2's package is installed and id 3 has status 12, so none of
		// the three is returned.
		assertEquals(0, SuggestionStore.getSuggestions(c, "1").size());

		// 3 was removed, so the three ids left are all read
		SuggestionStore.saveSuggestion(c, record(4));
		// Only id 4 qualifies now.
		List found = SuggestionStore.getSuggestions(c, "1");
		assertEquals(1, found.size());
		assertEquals(4, ((RingtoneRecord) found.get(0)).id);

		for (int id = 5; id <= 9; id++) {
			SuggestionStore.saveSuggestion(c, record(id));
		}
		// With more ids saved, at most three are returned.
		assertTrue(SuggestionStore.getSuggestions(c, "1").size() <= 3);
		for (int id = 1; id <= 9; id++) {
			SuggestionStore.removeSuggestion(c, id + "");
		}
		// Once every suggestion is removed, the store gives null rather than an empty list.
		assertNull(SuggestionStore.getSuggestions(c, "1"));
	}

	@Test
	public void pendingListsAreKeptPerType() {
		for (int type = 0; type < 4; type++) {
			DownloadStatusStore.appendEntry(c, "a" + type, type);
			DownloadStatusStore.appendEntry(c, "b" + type, type);
		}
		for (int type = 0; type < 4; type++) {
			// Entries are joined with ';' in the order appended, and popping empties the list.
			assertEquals("a" + type + ";b" + type, DownloadStatusStore.popPending(c, type));
			assertNull(DownloadStatusStore.popPending(c, type));
		}
	}

	@Test
	public void flagsAreSetReadAndCleared() {
		FlagStore.setFlag(c, 3, true);
		assertTrue(FlagStore.getFlag(c, 3));
		// A flag never set reads false.
		assertFalse(FlagStore.getFlag(c, 4));
		FlagStore.clearFlag(c, 3);
		assertFalse(FlagStore.getFlag(c, 3));
	}

	@Test
	public void idHistoryKeepsEntriesUntilTaken() {
		IdHistory.addEntry(c, 5, 2, false);
		IdHistory.addEntry(c, 7, 1, false);
		IdHistory.addId(c, "x");
		IdHistory.addId(c, "y");
		// Entries from addEntry each end in ';', while addId values are joined by ';', which gives
		// this mixed string; takeIds returns it all and clears the history.
		assertEquals("5,2;7,1;x;y", IdHistory.takeIds(c));
		assertNull(IdHistory.takeIds(c));
	}
}
