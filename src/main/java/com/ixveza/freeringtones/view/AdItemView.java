/*
 * Builds one row entirely in code: a fixed 96 by 96 icon on the left and a vertical column of four
 * text views on the right, each filled through its own setter.
 */
package com.ixveza.freeringtones.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the ad list: the icon, then the source, genre, version and size texts.
 */
public class AdItemView extends LinearLayout {

	public ImageView iconView;
	private TextView sourceView;
	private TextView genreView;
	private TextView versionView;
	private TextView sizeView;

	public AdItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		iconView = new ImageView(context);
		// 96 is in pixels, since LayoutParams takes raw sizes.
		addView(iconView, new LayoutParams(96, 96));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		addView(texts);
		// The order added here is the order StartApp.describe reads the column in, so moving one
		// changes that output.
		sourceView = addText(texts);
		genreView = addText(texts);
		versionView = addText(texts);
		sizeView = addText(texts);
	}

	private static TextView addText(LinearLayout parent) {
		TextView text = new TextView(parent.getContext());
		parent.addView(text);
		return text;
	}

	public void setSourceText(String text) {
		sourceView.setText(text);
	}

	public void setGenreText(String text) {
		genreView.setText(text);
	}

	public void setVersionText(String text) {
		versionView.setText(text);
	}

	public void setMaxSize(int size) {
		// Integer division gives whole kilobytes rounded down: 524288 bytes shows 512 KB, and 1000
		// shows 0 KB.
		sizeView.setText(size / 1024 + " KB");
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}
}
