/*
 * Builds record data in the server's binary layout and checks RingtoneRecord parsing, its
 * SEPARATOR-joined serialize and deserialize, and AdStorage's per-store save, load, search and
 * removal. The layout is three leading bytes and a big-endian short count. Each record then holds
 * fields of tag byte, short length and value, closed by tag -1 with length 0.
 */
package com.ixveza.freeringtones.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneRecordTest {

	// The tags whose value is one byte, and those whose value is a big-endian int.
	static final List<Integer> BYTES = Arrays.asList(1, 9, 10, 11, 12, 20, 21, 24, 26);
	static final List<Integer> INTS = Arrays.asList(3, 5, 13, 23, 31);

	/** One record holding every tag 0-31 plus an unknown tag 40; serialize lists them in order. */
	static byte[] records(int count, StringBuilder expected) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A first byte of 1 is what parseRecords accepts; the test below with -2 in its place
		// gives null.
		out.write(new byte[] { 1, 0, 0 });
		// writeShort writes the two-byte big-endian count that the parser reads.
		out.writeShort(count);
		for (int r = 0; r < count; r++) {
			for (int tag = 0; tag < 32; tag++) {
				out.writeByte(tag);
				if (BYTES.contains(tag)) {
					out.writeShort(1);
					out.writeByte(tag);
					expected.append(tag);
				} else if (INTS.contains(tag)) {
					out.writeShort(4);
					out.writeInt(70000 + tag);
					expected.append(70000 + tag);
				} else {
					out.writeShort(3);
					// Every other tag gets a three-byte text such as v10 for tag 0, so each
					// expected field stays distinct.
					out.writeBytes("v" + (tag + 10));
					expected.append("v" + (tag + 10));
				}
				// serialize ends every field with SEPARATOR, the last one included.
				expected.append(Constants.SEPARATOR);
				if (tag == 16) {
					// Tag 40 with length 2 and two value bytes follows tag 16; the parser must
					// skip it, and it adds nothing to expected.
					out.write(new byte[] { 40, 0, 2, 9, 9 });
				}
			}
			// Tag -1 with length 0 closes the record.
			out.write(new byte[] { -1, 0, 0 });
		}
		return bytes.toByteArray();
	}

	@Test
	public void parseReadsEveryTagAndSkipsUnknownOnes() throws Exception {
		StringBuilder expected = new StringBuilder();
		RingtoneRecord[] parsed = RingtoneRecord.parseRecords(records(1, expected));
		assertEquals(1, parsed.length);
		assertEquals(expected.toString(), parsed[0].serialize());
		// A zero count gives an empty array, not null; the reused builder does not matter, since
		// only the length is checked.
		assertEquals(0, RingtoneRecord.parseRecords(records(0, expected)).length);
	}

	@Test
	public void malformedOrTruncatedDataGivesNull() throws Exception {
		byte[] data = records(2, new StringBuilder());
		// Cutting four bytes off leaves the second record without its end, and the whole parse
		// gives null.
		assertNull(RingtoneRecord.parseRecords(Arrays.copyOf(data, data.length - 4)));
		// Only one of the count's two bytes is present.
		assertNull(RingtoneRecord.parseRecords(new byte[] { 1, 0, 0, 0 }));
		assertNull(RingtoneRecord.parseRecords(new byte[] { -2, 0, 0, 0, 0 }));
		// a negative count, and a field length running past the end
		assertNull(RingtoneRecord.parseRecords(new byte[] { 1, 0, 0, (byte) 0x80, 0 }));
		assertNull(RingtoneRecord.parseRecords(new byte[] { 1, 0, 0, 0, 1, 0, 0, 9, 'a', -1, 0, 0 }));
	}

	@Test
	public void serializeRoundTripsEveryFieldEmptyOnesIncluded() throws Exception {
		RingtoneRecord parsed = RingtoneRecord.parseRecords(records(1, new StringBuilder()))[0];
		RingtoneRecord empty = new RingtoneRecord();
		for (RingtoneRecord record : new RingtoneRecord[] { parsed, empty }) {
			RingtoneRecord copy = new RingtoneRecord();
			// deserialize returns true when the string splits into the full set of fields; the
			// empty record round-trips too, with its empty fields kept.
			assertEquals(true, copy.deserialize(record.serialize()));
			assertEquals(record.serialize(), copy.serialize());
		}
		assertArrayEquals(new String[] { "a", "", "" }, StringCodec.split("a#|##|#", "#|#"));
		// Three fields are too few, so deserialize returns false.
		assertEquals(false, empty.deserialize("only#|#two#|#"));
	}

	@Test
	public void adStorageKeepsRecordsPerStore() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		for (int store = 0; store < 4; store++) {
			RingtoneRecord ad = new RingtoneRecord();
			ad.id = 10 + store;
			ad.packageName = "pkg" + store;
			ad.title = "title" + store;
			// Stores 0 to 3 each keep their own records, and a loaded copy has its source set to
			// its store number.
			assertEquals(true, AdStorage.save(c, ad, store));
			// Records are looked up by their id written as a string.
			RingtoneRecord loaded = AdStorage.load(c, ad.id + "", store);
			assertEquals(store, loaded.source);
			assertEquals(ad.serialize(), loaded.serialize());
			assertEquals(ad.id, AdStorage.findByPackageName(c, "pkg" + store, store).id);
			assertEquals(1, AdStorage.loadAll(c, store).size());
			AdStorage.remove(c, ad.id + "", store);
			assertNull(AdStorage.load(c, ad.id + "", store));
			// An emptied store gives null from loadAll rather than an empty list.
			assertNull(AdStorage.loadAll(c, store));
		}
	}

	@Test
	public void anUnreadableEntryClearsTheStore() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		AdStorage.save(c, new RingtoneRecord(), 0);
		// Store 0 lives in the DEFAULT_PREFS file; a value there that is not a record makes
		// loadAll give null and wipe the file.
		c.getSharedPreferences(Constants.DEFAULT_PREFS, Context.MODE_PRIVATE).edit()
				.putString("7", "not a record").commit();
		assertNull(AdStorage.loadAll(c, 0));
		// Both the saved record and the bad entry are gone.
		assertEquals(0, c.getSharedPreferences(Constants.DEFAULT_PREFS, Context.MODE_PRIVATE)
				.getAll().size());
	}
}
