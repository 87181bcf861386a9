/*
 * Calls ApiClient against the test server and checks the parsed records, which action codes return
 * data and where failed calls leave their payloads. Each pending list is read back with popPending
 * or IdHistory.takeIds. The status tests poll because DownloadStatusStore and IdHistory send from
 * their own thread.
 */
package com.ixveza.freeringtones.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	@Rule
	public AdServerRule server = new AdServerRule();

	Context c = RuntimeEnvironment.getApplication();

	ApiClient api() {
		return ApiClient.getInstance(c);
	}

	/** Waits up to five seconds for what a sender thread puts back. */
	static String waitFor(Callable<String> taken) throws Exception {
		String value = null;
		for (int i = 0; i < 100 && value == null; i++) {
			Thread.sleep(50);
			value = taken.call();
		}
		return value;
	}

	@Test
	public void fetchAdReturnsTheFirstRecordOrNoRecords() {
		RingtoneRecord ad = api().fetchAd("p", 16, -1);
		// fetchStatus 1 marks a found record; id 999 matches none and gives 2, and with the server
		// down it is 0.
		assertEquals(1, ad.fetchStatus);
		assertEquals("Bell Ring", ad.title);
		assertEquals(101, ad.id);
		assertEquals("com.example.bell", ad.packageName);
		assertEquals(524288, ad.maxSize);
		// Passing an id picks that record instead of the first one.
		assertEquals("Wind Chime", api().fetchAd("p", 16, 102).title);
		assertEquals(2, api().fetchAd("p", 16, 999).fetchStatus);
		// Action 17 only posts, so no record comes back.
		assertNull(api().fetchAd("p", 17, 101));
	}

	@Test
	public void fetchRecommendationsAndListTagTheirSource() {
		RingtoneRecord[] recommended = api().fetchRecommendations("p", 18, "q");
		assertEquals(3, recommended.length);
		// Recommendations are tagged source 1, and list records source 2.
		assertEquals(1, recommended[2].source);
		assertTrue(recommended[2].imageUrl.endsWith("/images/horn.png"));
		assertNull(api().fetchRecommendations("p", 19, "q"));

		// With action 20 the last argument limits the result to two, while action 22 returns three
		// with the same limit.
		RingtoneRecord[] listed = api().fetchList("p", 20, "q", 2);
		assertEquals(2, listed.length);
		assertEquals(2, listed[1].source);
		assertEquals(3, api().fetchList("p", 22, "q", 2).length);
		assertNull(api().fetchList("p", 21, "q", 2));

		assertTrue(api().sendReport("p", 22, false));
	}

	@Test
	public void failuresGoToTheirPendingLists() {
		// With the server stopped, each call fails and its payload is queued: fetchAd to list 0,
		// recommendations to 1, the list to 2, and the report to 3, or to IdHistory when saveIt is
		// true.
		server.stop();
		assertEquals(0, api().fetchAd("a", 16, -1).fetchStatus);
		assertNull(api().fetchRecommendations("b", 18, "q"));
		assertNull(api().fetchList("c", 20, "q", 2));
		assertEquals(false, api().sendReport("d", 22, false));
		assertEquals(false, api().sendReport("e", 22, true));
		assertEquals("a", DownloadStatusStore.popPending(c, 0));
		assertEquals("b", DownloadStatusStore.popPending(c, 1));
		assertEquals("c", DownloadStatusStore.popPending(c, 2));
		assertEquals("d", DownloadStatusStore.popPending(c, 3));
		assertEquals("e", IdHistory.takeIds(c));
	}

	@Test
	public void unsentStatusChangesComeBackToTheirList() throws Exception {
		server.stop();
		// -33 under list 1 and then 9 under list 2 are both accepted; unable to send, each id and
		// second number come back as a pair on their own list.
		DownloadStatusStore.applyStatus(c, 5, 3, -33, 1);
		assertEquals("5,3;", waitFor(() -> DownloadStatusStore.popPending(c, 1)));
		DownloadStatusStore.applyStatus(c, 5, 4, 9, 2);
		assertEquals("5,4;", waitFor(() -> DownloadStatusStore.popPending(c, 2)));
	}

	@Test
	public void forcedIdReportTakesTheCacheAndSavesItWhenUnsent() throws Exception {
		server.stop();
		IdHistory.addEntry(c, 5, 2, false);
		// The entry added with true forces a report holding both cached entries; that report
		// fails, so both land back in IdHistory together.
		IdHistory.addEntry(c, 7, 1, true);
		assertEquals("5,2;7,1;", waitFor(() -> IdHistory.takeIds(c)));
	}
}
