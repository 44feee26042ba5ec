/*
 * Turns a list of picture paths into grid cells. Each cell shows its thumbnail through
 * FileListAdapter.loadThumb and passes a tap, with its position and checkbox, to the
 * OnItemClickClass given at construction.
 */
package com.telvivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telvivo.logic.Util;

import java.util.List;

import photo.collage.editor.R;

/**
 * One grid cell a picture of a folder; a tap on a cell goes to OnItemClickClass.
 */
public class SelectedImagesAdapter extends ArrayAdapter<String> {

	/**
	 * Gets the tapped cell, its adapter position and its checkbox.
	 */
	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	OnItemClickClass onItemClickClass;
	Util util;

	public SelectedImagesAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		super(context, 0, data);
		this.onItemClickClass = onItemClickClass;
		util = new Util(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.imgsitem, parent, false);
		}
		ImageView thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.img_check);
		FileListAdapter.loadThumb(util, thumb, getItem(position));
		// The listener is set again on every bind because a recycled cell must report its new
		// position, not the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		});
		return convertView;
	}
}
