/*
 * Holds one ringtone record as public fields with defaults and converts it to and from two
 * formats. parseRecords reads a binary buffer of tagged fields into an array of records, but only
 * after isWellFormed has walked the same layout and checked every length against the buffer, and
 * it calls onLoaded on each record it fills. serialize writes the 32 parsed fields as text joined
 * by Constants.SEPARATOR, and deserialize reads them back by position, so the two must keep the
 * same field order. toString returns the serialized form.
 */
package com.ixveza.freeringtones.data;

import com.ixveza.freeringtones.util.ByteUtils;
import com.ixveza.freeringtones.util.Logger;

import java.io.UnsupportedEncodingException;

public class RingtoneRecord {
	/**
	 * A field keeps its default when its tag is absent from parsed data. Tag numbers 0 to 31 in
	 * parseRecords and positions 0 to 31 in serialize and deserialize all follow the declaration
	 * order from title to sortOrder.
	 */
	public String title = "";
	public byte type = 1;
	public String sourceUrl = "";
	public int id = -1;
	public String packageName = "";
	/**
	 * Default 1048576 (1024 * 1024), replaced by tag 5.
	 */
	public int maxSize = 1024 * 1024;
	public String version = "1.0";
	public String artist = "";
	public String category = "";
	public byte rating = 0;
	/**
	 * Protected, unlike its neighbours, but still parsed from tag 10 and written by serialize at
	 * position 10.
	 */
	protected byte quality = 0;
	public byte locked = 0;
	public byte hidden = 0;
	public int playCount = 0;
	public String genre = "";
	public String album = "";
	public String tag = "";
	public String language = "";
	public String region = "";
	public String country = "";
	public byte priority = 0;
	public byte favorite = 0;
	public String bitrate = "";
	/**
	 * Default 60, replaced by tag 23.
	 */
	public int timeoutSeconds = 60;
	public byte featured = 0;
	public String imageUrl = "";
	public byte visible = 1;
	public String previewUrl = "";
	public String thumbnailUrl = "";
	public String iconUrl = "";
	public String downloadUrl = "";
	public int sortOrder = 0;
	/**
	 * fetchStatus and source are neither parsed nor serialized, so in this class they always keep
	 * their defaults.
	 */
	public byte fetchStatus = 0;
	public int source = 0;

	// Reads records of tagged fields (tag byte, 2-byte length, value), each record ending with -1.
	protected static RingtoneRecord[] parseRecords(byte[] data) throws UnsupportedEncodingException {
		byte marker;
		RingtoneRecord[] records = null;
		int offset, length;

		byte[] tmp = null;

		// A buffer needs at least five bytes: a first byte that must not be negative, two bytes
		// that are never read, and two bytes holding the record count.
		if (data == null || data.length < 5)
			return null;

		marker = data[0];
		if (marker < 0)
			return null;

		// The whole buffer is logged as text in Constants.CHARSET before it is validated.
		Logger.log(Logger.TAG, new String(data, Constants.CHARSET));

		offset = 3;
		tmp = new byte[2];
		System.arraycopy(data, offset, tmp, 0, 2);
		length = ByteUtils.bytesToShort(tmp);
		offset += 2;
		// A negative count, or any record that isWellFormed finds running past the end, rejects
		// the whole buffer before the array is allocated, so the copies below read within the
		// buffer.
		if (length < 0 || !isWellFormed(data, offset, length))
			return null;
		records = new RingtoneRecord[length];

		for (int i = 0; i < records.length; i++) {
			RingtoneRecord rc = new RingtoneRecord();
			// Tags are read until the -1 terminator; a record whose first byte is -1 keeps every
			// default.
			while ((marker = data[offset++]) != -1) {
				switch (marker) {
				// String tags carry a 2-byte length followed by that many bytes in
				// Constants.CHARSET: tag 0 with length 3 and bytes "abc" sets title to "abc" and
				// advances offset 5 bytes past the tag.
				case 0:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.title = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 1:
					// One-byte tags skip their 2-byte length and always read exactly one value
					// byte, whatever the length says; isWellFormed checks three bytes for these
					// same tags.
					offset += 2;
					rc.type = data[offset++];
					break;
				case 2:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.sourceUrl = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 3:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					// Int tags pass all of their length bytes to ByteUtils.bytesToInt.
					rc.id = ByteUtils.bytesToInt(tmp);
					offset += length;
					break;
				case 4:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.packageName = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 5:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.maxSize = ByteUtils.bytesToInt(tmp);
					offset += length;
					break;
				case 6:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.version = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 7:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.artist = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 8:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.category = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 9:
					offset += 2;
					rc.rating = data[offset++];
					break;
				case 10:
					offset += 2;
					rc.quality = data[offset++];
					break;
				case 11:
					offset += 2;
					rc.locked = data[offset++];
					break;
				case 12:
					offset += 2;
					rc.hidden = data[offset++];
					break;
				case 13:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.playCount = ByteUtils.bytesToInt(tmp);
					offset += length;
					break;
				case 14:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.genre = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 15:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.album = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 16:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.tag = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 17:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.language = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 18:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.region = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 19:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.country = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 20:
					offset += 2;
					rc.priority = data[offset++];
					break;
				case 21:
					offset += 2;
					rc.favorite = data[offset++];
					break;
				case 22:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.bitrate = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 23:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.timeoutSeconds = ByteUtils.bytesToInt(tmp);
					offset += length;
					break;
				case 24:
					offset += 2;
					rc.featured = data[offset++];
					break;
				case 25:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.imageUrl = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 26:
					offset += 2;
					rc.visible = data[offset++];
					break;
				case 27:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.previewUrl = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 28:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.thumbnailUrl = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 29:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.iconUrl = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 30:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.downloadUrl = new String(tmp, Constants.CHARSET);
					offset += length;
					break;
				case 31:
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					tmp = new byte[length];
					System.arraycopy(data, offset, tmp, 0, length);
					rc.sortOrder = ByteUtils.bytesToInt(tmp);
					offset += length;
					break;
				default:
					// Unknown tags are skipped by their stated length without touching the record.
					tmp = new byte[2];
					System.arraycopy(data, offset, tmp, 0, 2);
					length = ByteUtils.bytesToShort(tmp);
					offset += 2;

					offset += length;
					break;
				}
			}
			// Two bytes after each -1 terminator are skipped before the next record, as
			// isWellFormed also does. A record holding only tag 0 with length 3 and "abc"
			// therefore spans 1 + 2 + 3 + 1 + 2 = 9 bytes.
			offset += 2;
			records[i] = rc;
			// onLoaded runs once per record, after the record is stored in the array.
			rc.onLoaded();
		}

		return records;
	}

	// Walks the records the same way parseRecords does and checks that every field lies within the data.
	private static boolean isWellFormed(byte[] data, int offset, int count) {
		byte[] tmp = new byte[2];
		for (int i = 0; i < count; i++) {
			while (true) {
				// Checked before each tag byte, so a record missing its terminator fails here
				// instead of reading past the end.
				if (offset < 0 || offset >= data.length)
					return false;
				byte marker = data[offset++];
				if (marker == -1)
					break;
				switch (marker) {
				// These are exactly the one-byte tags of parseRecords; each needs two length bytes
				// plus one value byte.
				case 1:
				case 9:
				case 10:
				case 11:
				case 12:
				case 20:
				case 21:
				case 24:
				case 26:
					if (data.length - offset < 3)
						return false;
					offset += 3;
					break;
				default:
					if (data.length - offset < 2)
						return false;
					System.arraycopy(data, offset, tmp, 0, 2);
					int length = ByteUtils.bytesToShort(tmp);
					offset += 2;
					// A negative length, or one longer than the bytes left, fails: length 10 with
					// 6 bytes remaining returns false.
					if (length < 0 || length > data.length - offset)
						return false;
					offset += length;
					break;
				}
			}
			// The two trailer bytes are not checked here; if they run past the end, the next
			// record's offset check fails, and after the last record parseRecords never reads
			// them.
			offset += 2;
		}
		return true;
	}

	/**
	 * Gives the serialize form, so string concatenation of a record yields its fields.
	 */
	@Override
	public String toString() {
		return serialize();
	}

	/**
	 * Appends the 32 fields in tag order, each followed by Constants.SEPARATOR, so the result ends
	 * with a separator; byte fields append as decimal numbers, so type 1 becomes "1".
	 */
	public String serialize() {
		StringBuffer str = new StringBuffer();
		str.append(title);
		str.append(Constants.SEPARATOR);
		str.append(type);
		str.append(Constants.SEPARATOR);
		str.append(sourceUrl);
		str.append(Constants.SEPARATOR);
		str.append(id);
		str.append(Constants.SEPARATOR);
		str.append(packageName);
		str.append(Constants.SEPARATOR);
		str.append(maxSize);
		str.append(Constants.SEPARATOR);
		str.append(version);
		str.append(Constants.SEPARATOR);
		str.append(artist);
		str.append(Constants.SEPARATOR);
		str.append(category);
		str.append(Constants.SEPARATOR);
		str.append(rating);
		str.append(Constants.SEPARATOR);
		str.append(quality);
		str.append(Constants.SEPARATOR);
		str.append(locked);
		str.append(Constants.SEPARATOR);
		str.append(hidden);
		str.append(Constants.SEPARATOR);
		str.append(playCount);
		str.append(Constants.SEPARATOR);
		str.append(genre);
		str.append(Constants.SEPARATOR);
		str.append(album);
		str.append(Constants.SEPARATOR);
		str.append(tag);
		str.append(Constants.SEPARATOR);
		str.append(language);
		str.append(Constants.SEPARATOR);
		str.append(region);
		str.append(Constants.SEPARATOR);
		str.append(country);
		str.append(Constants.SEPARATOR);
		str.append(priority);
		str.append(Constants.SEPARATOR);
		str.append(favorite);
		str.append(Constants.SEPARATOR);
		str.append(bitrate);
		str.append(Constants.SEPARATOR);
		str.append(timeoutSeconds);
		str.append(Constants.SEPARATOR);
		str.append(featured);
		str.append(Constants.SEPARATOR);
		str.append(imageUrl);
		str.append(Constants.SEPARATOR);
		str.append(visible);
		str.append(Constants.SEPARATOR);
		str.append(previewUrl);
		str.append(Constants.SEPARATOR);
		str.append(thumbnailUrl);
		str.append(Constants.SEPARATOR);
		str.append(iconUrl);
		str.append(Constants.SEPARATOR);
		str.append(downloadUrl);
		str.append(Constants.SEPARATOR);
		str.append(sortOrder);
		str.append(Constants.SEPARATOR);
		return str.toString();
	}

	/**
	 * Reads positions 0 to 31 in the order serialize writes them. A null split result returns
	 * false; a missing position or a non-numeric number throws inside the try and returns false,
	 * leaving the fields before the failing one already overwritten: if comps[5] is not a number,
	 * title through packageName have changed but maxSize has not.
	 */
	public boolean deserialize(String str) {
		String[] comps = StringCodec.split(str, Constants.SEPARATOR);
		if (comps == null)
			return false;
		try {
			title = comps[0];
			type = Byte.valueOf(comps[1]);
			sourceUrl = comps[2];
			id = Integer.valueOf(comps[3]);
			packageName = comps[4];
			maxSize = Integer.valueOf(comps[5]);
			version = comps[6];
			artist = comps[7];
			category = comps[8];
			rating = Byte.valueOf(comps[9]);
			quality = Byte.valueOf(comps[10]);
			locked = Byte.valueOf(comps[11]);
			hidden = Byte.valueOf(comps[12]);
			playCount = Integer.valueOf(comps[13]);
			genre = comps[14];
			album = comps[15];
			tag = comps[16];
			language = comps[17];
			region = comps[18];
			country = comps[19];
			priority = Byte.valueOf(comps[20]);
			favorite = Byte.valueOf(comps[21]);
			bitrate = comps[22];
			timeoutSeconds = Integer.valueOf(comps[23]);
			featured = Byte.valueOf(comps[24]);
			imageUrl = comps[25];
			visible = Byte.valueOf(comps[26]);
			previewUrl = comps[27];
			thumbnailUrl = comps[28];
			iconUrl = comps[29];
			downloadUrl = comps[30];
			sortOrder = Integer.valueOf(comps[31]);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Empty hook that parseRecords calls after each record is filled; deserialize does not call
	 * it.
	 */
	public void onLoaded() {
	}
}
