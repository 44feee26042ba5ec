/*
 * Draws a semi-transparent thumbnail centered on a point given to moveTo, and invalidates on each
 * move so it follows that point. An image must be set with setImageSrc or setImageSource first,
 * because onDraw reads the drawable as a BitmapDrawable. Both setters scale the image so its
 * shorter side matches Util.dip2px of IMAGE_SIZE, and show it with ScaleType.MATRIX.
 */
package com.telvivo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvivo.logic.Util;

public class MoveImageView extends ImageView {

	private static final int IMAGE_SIZE = 60;
	public static final int MESSAGE_BEGIN_MOVE = 8001;
	public static final int MESSAGE_ON_MOVE = 8002;
	public static final int MESSAGE_END_MOVE = 8003;
	public static final int MESSAGE_INITIAL = 8004;

	private int mCurrentId = 0;
	private PointF center = new PointF(0, 0);
	private Paint transPaint = new Paint();
	private Context context;
	private Bitmap mBitmap = null;

	public MoveImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Alpha 170 of 255 draws the thumbnail at about two-thirds opacity.
		transPaint.setAlpha(170);
	}

	public void setImageSrc(Uri uri) {
		// The Uri's string form is read as a file path. If it cannot be decoded, the view is left
		// as it was, and mBitmap is not set here.
		BitmapDrawable bmp = (BitmapDrawable) BitmapDrawable
				.createFromPath(uri.toString());

		if (bmp != null) {
			Bitmap imageBmp = bmp.getBitmap();
			float ratio = 0;

			Matrix matrix = new Matrix();
			if (imageBmp.getWidth() <= imageBmp.getHeight()) {
				// Scaling by the shorter side: if dip2px returns 120, a 400x300 bitmap uses its
				// height, a ratio of 0.4, which gives 160x120.
				ratio = Util.dip2px(context, IMAGE_SIZE) / (float) imageBmp.getWidth();
			} else {
				ratio = Util.dip2px(context, IMAGE_SIZE)/ (float) imageBmp.getHeight();
			}
			matrix.postScale(ratio, ratio);

			Bitmap result = Bitmap.createBitmap(imageBmp, 0, 0,
					imageBmp.getWidth(), imageBmp.getHeight(), matrix, true);

			setScaleType(ScaleType.MATRIX);
			setImageBitmap(result);
		}
	}

	public void setImageSource(Bitmap imageBmp) {
		if (imageBmp != null) {
			// Keeps the unscaled bitmap for getOriginalBitmap and clean, while the scaled result
			// is what gets displayed.
			mBitmap = imageBmp;
			float ratio = 0;

			Matrix matrix = new Matrix();
			if (imageBmp.getWidth() <= imageBmp.getHeight()) {
				ratio = Util.dip2px(context, IMAGE_SIZE) / (float) imageBmp.getWidth();
			} else {
				ratio = Util.dip2px(context, IMAGE_SIZE) / (float) imageBmp.getHeight();
			}
			matrix.postScale(ratio, ratio);

			Bitmap result = Bitmap.createBitmap(imageBmp, 0, 0,
					imageBmp.getWidth(), imageBmp.getHeight(), matrix, true);

			setScaleType(ScaleType.MATRIX);
			setImageBitmap(result);
		}
	}

	public Bitmap getOriginalBitmap() {
		return mBitmap;
	}

	/**
	 * Replaces ImageView drawing entirely. The bitmap is drawn unscaled with its top-left corner
	 * offset by half its size, so a 120x120 thumbnail at center (200, 300) lands at (140, 240).
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();

		Bitmap draw = bitmapDrawable.getBitmap();

		// draw the thumbnail centered on the current touch point
		canvas.drawBitmap(draw, center.x - draw.getWidth() / 2, center.y
				- draw.getHeight() / 2, transPaint);

	}

	public void moveTo(float x, float y) {
		center.set(x, y);
		invalidate();
	}

	public void setImageId(int imageId) {
		mCurrentId = imageId;
	}

	public int getImageId() {
		return mCurrentId;
	}

	/**
	 * Recycles the bitmap kept by setImageSource and clears the reference, so getOriginalBitmap
	 * returns null afterwards.
	 */
	public void clean() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

}
