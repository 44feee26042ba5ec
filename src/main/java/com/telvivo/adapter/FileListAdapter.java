package com.telvivo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class FileListAdapter extends BaseAdapter {

	Context context;
	List<HashMap<String, String>> listdata;
	Util util;

	public FileListAdapter(Context context, List<HashMap<String, String>> listdata) {
		this.context = context;
		this.listdata = listdata;
		util = new Util(context);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filelist_item, parent, false);
		}
		HashMap<String, String> item = listdata.get(position);
		((TextView) convertView.findViewById(R.id.file_name)).setText(item.get("filename"));
		((TextView) convertView.findViewById(R.id.file_count)).setText(item.get("filecount"));
		ImageView thumb = (ImageView) convertView.findViewById(R.id.file_thumb);
		final String path = item.get("imgpath");
		thumb.setImageBitmap(null);
		thumb.setTag(path);
		util.imgExcute(thumb, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {
				// A recycled row may show another folder by now.
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, path);
		return convertView;
	}
}
