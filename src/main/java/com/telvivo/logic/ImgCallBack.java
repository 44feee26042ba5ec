/*
 * Delivers a decoded bitmap, possibly null, together with its target view.
 */
package com.telvivo.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
