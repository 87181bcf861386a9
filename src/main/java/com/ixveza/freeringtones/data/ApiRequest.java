/*
 * Holds the four request fields as public values the caller sets, then prepare joins them into a
 * URL-encoded form string that toBytes turns into bytes. Until prepare has run, toBytes gives the
 * bytes of an empty body.
 */
package com.ixveza.freeringtones.data;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The body that ApiClient posts: the fields as form pairs, built by prepare.
 */
public class ApiRequest {

	public String pkgName;
	public int actionType;
	public String adId;
	public String currentPackage;

	private String body = "";

	public ApiRequest(Context context) {
	}

	public void prepare() {
		try {
			body = "pkgName=" + encode(pkgName) + "&actionType=" + actionType + "&adId="
					+ encode(adId) + "&currentPackage=" + encode(currentPackage);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset leaves an empty body rather than a partial one.
			body = "";
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// A null field is sent as an empty value, so a missing adId gives "adId=" in the body.
		return value == null ? "" : URLEncoder.encode(value, Constants.CHARSET);
	}

	public byte[] toBytes() throws UnsupportedEncodingException {
		return body.getBytes(Constants.CHARSET);
	}
}
