/*
 * Decodes an image file at full size into a Drawable bound to the context's resources, which set
 * its density.
 */
package com.ixveza.freeringtones.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

	/**
	 * Returns null when the file can't be decoded.
	 */
	public static Drawable loadDrawable(Context context, String path) {
		// decodeFile also returns null for a missing file.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
