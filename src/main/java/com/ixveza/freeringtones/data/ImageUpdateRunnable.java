/*
 * Runs on the handler's thread after an image load, decoding the file and setting it as the icon
 * of the visible row whose tag equals the record id.
 */
package com.ixveza.freeringtones.data;

import android.graphics.drawable.Drawable;

import com.ixveza.freeringtones.util.ImageUtils;
import com.ixveza.freeringtones.view.AdItemView;

import java.io.File;

class ImageUpdateRunnable implements Runnable {

	final ImageLoadCallback callback;
	final File file;
	final int tag;

	ImageUpdateRunnable(ImageLoadCallback callback, File file, int tag) {
		this.callback = callback;
		this.file = file;
		this.tag = tag;
	}

	@Override
	public void run() {
		// Each early return leaves the row with the default icon. getView reads the cached file
		// the next time the row is bound.
		if (file == null || !file.exists()) {
			return;
		}

		Drawable drawable = ImageUtils.loadDrawable(callback.adapter.context,
				file.getAbsolutePath());

		if (drawable == null || callback.adapter.listView == null) {
			return;
		}

		// find the row showing this item by its tag
		AdItemView view = callback.adapter.listView.findViewWithTag(tag);
		if (view == null) {
			return;
		}

		view.setIcon(drawable);
	}

}
