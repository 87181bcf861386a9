/*
 * Binds a list of RingtoneRecord entries to AdItemView rows and sets each row's icon from a cached
 * image file on external storage. When that file is absent, the row shows the default app icon and
 * an ImageLoader request is started that writes to the same file path. Its ImageLoadCallback later
 * posts an ImageUpdateRunnable, which finds the row by its integer tag and sets the icon. The
 * loadingUrls list is shared state that keeps a URL from being requested twice while the adapter
 * lives.
 */
package com.ixveza.freeringtones.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixveza.freeringtones.loader.ImageLoader;
import com.ixveza.freeringtones.util.ImageUtils;
import com.ixveza.freeringtones.view.AdItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * context and listView are package-visible because ImageUpdateRunnable reads them through the
 * callback.
 */
public class AdListAdapter extends BaseAdapter {

	Context context;
	ListView listView;
	/**
	 * Entries must be RingtoneRecord objects, since getView casts each one.
	 */
	private List items;
	private Handler handler = new Handler();

	ArrayList loadingUrls = new ArrayList();

	public AdListAdapter(Context context, List items, ListView listView) {
		this.context = context;
		this.items = items;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null here instead of an exception.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdItemView layoutView = convertView == null ? new AdItemView(context) : (AdItemView) convertView;

		RingtoneRecord ad = (RingtoneRecord) items.get(position);
		int id = ad.id;
		// The tag is the record id. ImageUpdateRunnable finds the row with findViewWithTag using
		// this id, so a recycled view is retagged before any later image result can match it.
		layoutView.setTag(id);

		layoutView.setSourceText(ad.sourceUrl);
		layoutView.setGenreText(ad.genre);
		layoutView.setVersionText(ad.version);
		layoutView.setMaxSize(ad.maxSize);
		layoutView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT));

		String imageUrl = ad.imageUrl;
		// The cache name is the last URL segment plus ".dat"; for example, ".../icons/a.png"
		// becomes "a.png.dat" in the directory IMAGE_DIR_PREFIX plus the id.
		String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1) + ".dat";
		String imageDir = Constants.IMAGE_DIR_PREFIX + id;
		File imageFile = StringCodec.getFile(context, Environment
				.getExternalStorageDirectory() + "/" + imageDir + "/", imageFileName);

		if (!imageFile.exists()) {
			layoutView.iconView.setImageResource(android.R.drawable.sym_def_app_icon);

			// Deduplication uses the image URL. URLs are never removed, so each URL starts at
			// most one load per adapter.
			if (!isLoading(imageUrl)) {
				loadingUrls.add(imageUrl);
				loadImage(imageUrl, id, new Handler(), imageFile);
			}
		} else {
			Drawable imageDrawable = ImageUtils.loadDrawable(context, imageFile.getAbsolutePath());

			if (imageDrawable != null) {
				layoutView.setIcon(imageDrawable);
			}
		}

		return layoutView;
	}

	/**
	 * This is a linear scan, and an empty list returns false. equals is called on url, so a null
	 * url throws.
	 */
	public boolean isLoading(String url) {
		if (loadingUrls.size() > 0) {
			for (int i = 0; i < loadingUrls.size(); i++) {
				if (url.equals(loadingUrls.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadImage(String url, int id, Handler handler, File imgFile) {
		ImageLoader.getInstance().load(context, url, id, new ImageLoadCallback(
				this, handler), imgFile);
	}

}
