package com.telvivo.activity;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvivo.logic.Util;

import java.util.ArrayList;

public class MyApplication extends Application {

	private ArrayList<String> mPicPaths;
	private ArrayList<Bitmap> mBitmaps;

	public ArrayList<String> getPics() {
		return mPicPaths;
	}

	public void setPics(ArrayList<String> pics) {
		this.mPicPaths = pics;
	}

	public ArrayList<Bitmap> getPicBitmaps() {
		return mBitmaps;
	}

	/**
	 * Recycles the previous bitmaps first, then decodes one bitmap per path in list order. A null
	 * path list leaves the list empty. Synchronized with clearBitmapSpace, so a screen closed
	 * mid-load frees the bitmaps only once they are all in.
	 */
	public synchronized void loadBitmaps() {
		clearBitmapSpace();
		if (mBitmaps == null) {
			mBitmaps = new ArrayList<Bitmap>();
		}
		if (mPicPaths != null) {
			for (int i = 0; i < mPicPaths.size(); i++) {
				byte[] bmpByte = Util.decodeBitmap(mPicPaths.get(i));
				// decodeByteArray returns null for data it cannot decode, so entries may be null;
				// StitchActivity skips them.
				mBitmaps.add(BitmapFactory.decodeByteArray(bmpByte, 0, bmpByte.length));
			}
		}
	}

	public synchronized void clearBitmapSpace() {
		if (mBitmaps != null) {
			for (int i = 0; i < mBitmaps.size(); i++) {
				if (mBitmaps.get(i) != null) {
					mBitmaps.get(i).recycle();
					mBitmaps.set(i, null);
				}
			}
			mBitmaps.clear();
			System.gc();
		}
	}
}
