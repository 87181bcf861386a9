package com.ixveza.freeringtones.data;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * This is a singleton holding the application context. One ApiRequest is shared by every call, so
 * a field set by one call (adId, currentPackage) is still sent by later calls until it is
 * overwritten.
 */
public class ApiClient {
	private ApiRequest request;
	private Context context;

	private static ApiClient instance;

	public static ApiClient getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used; later arguments are ignored.
			instance = new ApiClient(context.getApplicationContext());
		}
		return instance;
	}

	private ApiClient(Context context) {
		this.context = context;
		this.request = new ApiRequest(context);
	}

	/**
	 * Receive Ad Data and return a RingtoneRecord Object that wraps the data.
	 * 
	 * @return RingtoneRecord Object or null
	 */
	public RingtoneRecord fetchAd(String pkgname, int actionType, int id) {
		RingtoneRecord ad = new RingtoneRecord();
		request.pkgName = pkgname;
		request.actionType = actionType;
		// An id of -1 means no id and is sent as an empty string.
		if (id != -1) {
			request.adId = id + "";
		} else {
			request.adId = "";
		}
		// prepare must run after the fields are set and before toBytes.
		request.prepare();

		byte[] content;
		try {
			content = request.toBytes();
			InputStream stream = post(Constants.API_URL, content);
			// fetchStatus is 0 when the post failed, and the failure is logged to
			// DownloadStatusStore with type 0. It is 2 when the server sent no records and 1 when
			// the first record is returned. An exception returns the fresh record unchanged.
			if (stream == null) {
				DownloadStatusStore.appendEntry(context, pkgname, 0);
				ad.fetchStatus = 0;
				return ad;
			}
			// For action 17 the body is closed unparsed, and null is returned even though the post
			// succeeded.
			if (actionType == 17) {
				stream.close();
				return null;
			}
			RingtoneRecord[] ads = parseAds(stream);

			if (ads == null || ads.length <= 0) {
				ad.fetchStatus = 2;
				return ad;
			}

			ad = ads[0];
			ad.fetchStatus = 1;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ad;
	}

	/**
	 * Receive Ad datas and return a RingtoneRecord Objects array that wraps the
	 * data or null.
	 * 
	 * @param packageName
	 *            refer to this field of current application status
	 * @return RingtoneRecord Objects Array or null
	 */
	public RingtoneRecord[] fetchRecommendations(String pkgname, int actionType, String packageName) {

		System.out.println("getRecommendData");

		RingtoneRecord[] ads = null;
		request.pkgName = pkgname;
		request.actionType = actionType;
		request.currentPackage = packageName;

		request.prepare();

		byte[] content;
		try {
			content = request.toBytes();
			InputStream stream = post(Constants.API_URL, content);
			if (stream == null) {
				// Failures are logged with type 1 here, type 2 in fetchList and type 3 in
				// sendReport.
				DownloadStatusStore.appendEntry(context, pkgname, 1);
				return ads;
			}
			if (actionType == 19) {
				stream.close();
				return null;
			}
			ads = parseAds(stream);
			if (ads != null && ads.length > 0) {
				for (int i = 0; i < ads.length; i++) {
					// Source 1 is the same tag that AdStorage.load sets for store id 1.
					ads[i].source = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ads;
	}

	/**
	 * @param packageName
	 *            refer to this field of current foreground application status
	 * @param count
	 *            the value sent as the count parameter
	 * @return RingtoneRecord Objects Array or null
	 */
	public RingtoneRecord[] fetchList(String pkgname, int actionType, String packageName,
			int count) {
		System.out.println("getListData");
		RingtoneRecord[] ads = null;

		request.pkgName = pkgname;
		request.actionType = actionType;
		request.currentPackage = packageName;
		request.prepare();

		byte[] content;
		try {
			content = request.toBytes();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", count + "");
			// Only action 20 puts count into the query string. Other actions post to the plain
			// API_URL and ignore count.
			InputStream stream = post(
					(actionType == 20) ? buildUrl(map) : Constants.API_URL,
					content);
			if (stream == null) {
				DownloadStatusStore
						.appendEntry(context, pkgname, 2);
				return ads;
			}
			if (actionType == 21) {
				stream.close();
				return null;
			}

			ads = parseAds(stream);
			if (ads != null && ads.length > 0) {
				for (int i = 0; i < ads.length; i++) {
					ads[i].source = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ads;
	}

	/**
	 * Send some client action to server
	 * 
	 * @return true if the server answered
	 */
	public boolean sendReport(String pkgname, int actionType, boolean saveIt) {
		request.pkgName = pkgname;
		request.actionType = actionType;

		request.prepare();

		byte[] content;
		try {
			content = request.toBytes();
			InputStream stream = post(Constants.API_URL, content);
			if (stream == null) {
				// With saveIt, pkgname is queued in IdHistory for a later upload instead of going
				// to the failure log.
				if (!saveIt) {
					DownloadStatusStore.appendEntry(context, pkgname, 3);
				} else {
					IdHistory.addId(context, pkgname);
				}
			} else {
				stream.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * transform InputStream object to RingtoneRecord Objects Array or null
	 * 
	 * @param inputStream
	 * @return RingtoneRecord Objects Array or null
	 * @throws Exception
	 */
	protected RingtoneRecord[] parseAds(InputStream inputStream) throws Exception {

		// Buffers the whole body in memory in 512-byte chunks. An empty body gives null, and
		// IOException is rethrown wrapped in Exception.
		ByteArrayOutputStream bos = null;
		DataInputStream dis = null;
		byte[] out = null;

		try {
			bos = new ByteArrayOutputStream();
			dis = new DataInputStream(inputStream);

			int bytesRead = -1;
			byte[] buffer = new byte[512];

			while ((bytesRead = dis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytesRead);
				bos.flush();
			}

			out = bos.toByteArray();

			if (out == null || out.length == 0) {
				return null;
			}

			return RingtoneRecord.parseRecords(out);

		} catch (IOException e1) {
			throw new Exception(e1);
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (dis != null) {
				dis.close();
			}
		}
	}

	/**
	 * Returns null when no client is available, or after two attempts without a 2xx status.
	 * Network errors and OutOfMemoryError just count as a failed attempt. The caller owns the
	 * returned stream.
	 */
	private InputStream post(String url, byte[] entityBytes) {
		HttpClient client = HttpClientFactory.create(context);
		if (client == null) {
			return null;
		}

		HttpPost httpPost = new HttpPost(url);
		HttpResponse response = null;
		if (entityBytes != null) {
			ByteArrayEntity entity = new ByteArrayEntity(entityBytes);
			httpPost.setEntity(entity);
		}
		InputStream inputStream = null;
		for (int i = 0; i < 2; i++)// Try 2 times
		{

			try {
				response = client.execute(httpPost);
				StatusLine sline = response.getStatusLine();
				int code = sline.getStatusCode();
				Log.i(Constants.LOG_TAG, "" + code);

				String codeStr = String.valueOf(code);
				// Accepts any status from 200 to 299.
				if (!codeStr.startsWith("2")) {
					if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
					continue;
				}

				// normal response.
				inputStream = response.getEntity().getContent();
				break;
			} catch (OutOfMemoryError e) {

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}

		}
		return inputStream;
	}

	/**
	 * Pairs are appended unencoded in HashMap order; for example, {count=10} gives API_URL +
	 * "?count=10".
	 */
	private String buildUrl(HashMap<String, String> map) {
		String url = Constants.API_URL;
		if (map != null) {
			StringBuffer buffer = null;
			Set<String> keys = map.keySet();
			for (String key : keys) {
				String value = map.get(key);
				if (buffer == null) {
					buffer = new StringBuffer();
					buffer.append("?");
				} else {
					buffer.append("&");
				}
				buffer.append(key);
				buffer.append("=");
				buffer.append(value);
			}
			url += buffer.toString();
		}
		return url;
	}

}
