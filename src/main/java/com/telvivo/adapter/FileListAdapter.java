/*
 * Binds each folder map to a row view, which may be recycled. It fills the name and count texts
 * and starts a background decode of the "imgpath" thumbnail. loadThumb is shared with
 * SelectedImagesAdapter for its grid cells.
 */
package com.telvivo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.logic.ImgCallBack;
import com.telvivo.logic.Util;

import java.util.HashMap;
import java.util.List;

import photo.collage.editor.R;

/**
 * One row a picture folder: the thumbnail of "imgpath", "filename" and "filecount".
 */
public class FileListAdapter extends ArrayAdapter<HashMap<String, String>> {

	/**
	 * Used here only to start the background thumbnail decode.
	 */
	Util util;

	public FileListAdapter(Context context, List<HashMap<String, String>> listdata) {
		super(context, 0, listdata);
		util = new Util(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every field below is overwritten on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.filelist_item, parent, false);
		}
		HashMap<String, String> item = getItem(position);
		((TextView) convertView.findViewById(R.id.file_name)).setText(item.get("filename"));
		((TextView) convertView.findViewById(R.id.file_count)).setText(item.get("filecount"));
		ImageView thumb = (ImageView) convertView.findViewById(R.id.file_thumb);
		loadThumb(util, thumb, item.get("imgpath"));
		return convertView;
	}

	/**
	 * Shows the thumbnail of path in thumb once it is decoded, unless thumb was recycled for
	 * another path by then.
	 */
	static void loadThumb(Util util, ImageView thumb, final String path) {
		// Clearing first keeps a recycled view from showing the previous path's picture while the
		// new one decodes. The tag then records which path the view now waits for.
		thumb.setImageBitmap(null);
		thumb.setTag(path);
		util.imgExecute(thumb, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {
				// Decodes can finish in any order, so a result for a view that has since been
				// bound to another path is dropped.
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, path);
	}
}
