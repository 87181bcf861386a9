/*
 * Callback for ImageLoader, given the caller's id and the finished file.
 */
package com.ixveza.freeringtones.loader;

import java.io.File;

public interface ImageLoadListener {
	public void onLoaded(int tag, File imgFile);
}
