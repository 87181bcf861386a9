/*
 * Receives ImageLoader completion and posts an ImageUpdateRunnable to the Handler created in
 * getView, which moves the icon update onto the UI thread; the tag is the record id.
 */
package com.ixveza.freeringtones.data;

import android.os.Handler;

import com.ixveza.freeringtones.loader.ImageLoadListener;

import java.io.File;

class ImageLoadCallback implements ImageLoadListener {

	final AdListAdapter adapter;
	final Handler handler;

	ImageLoadCallback(AdListAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	public void onLoaded(int tag, File imgFile) {
		handler.post(new ImageUpdateRunnable(this, imgFile, tag));
	}

}
