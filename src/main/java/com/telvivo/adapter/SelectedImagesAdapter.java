package com.telvivo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telvivo.logic.ImgCallBack;
import com.telvivo.logic.Util;

import java.util.List;

import photo.collage.editor.R;

/**
 * One grid cell a picture of a folder; a tap on a cell goes to OnItemClickClass.
 */
public class SelectedImagesAdapter extends BaseAdapter {

	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	Context context;
	List<String> data;
	OnItemClickClass onItemClickClass;
	Util util;

	public SelectedImagesAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem, parent, false);
		}
		ImageView thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.img_check);
		final String path = data.get(position);
		thumb.setImageBitmap(null);
		thumb.setTag(path);
		util.imgExcute(thumb, new ImgCallBack() {
			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {
				// A recycled cell may show another picture by now.
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, path);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		});
		return convertView;
	}
}
