/*
 * Keeps one process-wide loader whose single worker thread runs downloads one after another, in
 * the order that load was called.
 */
package com.ixveza.freeringtones.loader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images on its own thread. The file is written under a temporary name and renamed, so
 * it exists only when complete; the listener is called only after a download succeeded.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * With one thread, a download that blocks holds back every later one; the launcher test relies
	 * on this to keep rows on their default icon.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void load(Context context, final String url, final int id,
			final ImageLoadListener listener, final File imgFile) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File tmp = new File(imgFile.getPath() + ".tmp");
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						// out is closed before in, and both are closed even when a read or write
						// throws, after which the exception reaches the catch below.
						out.close();
						in.close();
					}
					// When the rename fails, the listener is skipped and the .tmp file is left in
					// place.
					if (tmp.renameTo(imgFile)) {
						// The listener runs on the loader thread, not the UI thread.
						listener.onLoaded(id, imgFile);
					}
				} catch (Exception e) {
					// Any failure, whether URL, network or disk, deletes the partial temp file.
					tmp.delete();
					e.printStackTrace();
				}
			}
		});
	}
}
