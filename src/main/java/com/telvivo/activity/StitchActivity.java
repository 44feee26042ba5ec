/*
 * Builds a vertical strip of the application's loaded bitmaps inside mImageResult, each scaled to
 * the screen width less padding, and draws a frame background behind it. The frame id is kept in
 * default SharedPreferences under "frame_id": read at start, written by every setBackground call,
 * and replaced by the id FrameSelectActivity returns as the data Uri text for request 3. Frames
 * with a nonzero FRAME_BORDER_TYPE use 8 dp padding and sizes snapped to FLOWER_DIAMETER
 * multiples; the others use 5 dp. The shared CollageActivity.whichTab value 2 makes onCreate skip
 * building, leaving the strip to onImageLoadEnd.
 */
package com.telvivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;

import photo.collage.editor.R;

public class StitchActivity extends Activity implements ImageLoadedInterface {

	private LinearLayout mLoading;
	private Button frameBtn;
	private Button addDelBtn;

	public LinearLayout mImageResult;
	MyApplication application;
	int mWidth = 0;
	int mHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stitch_main);
		application = (MyApplication) getApplicationContext();

		initView();
		initListener();
		// whichTab is read before being reset to 0, so the skip applies to one creation only.
		if (CollageActivity.whichTab != 2) initLongImageView();
		CollageActivity.whichTab = 0;
	}

	private void initLongImageView() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final int frameId = prefs.getInt("frame_id", 0);
		// mPadding must be set before initPage, which uses it for the width rounding, the image
		// widths and the starting height.
		if (Constants.FRAME_BORDER_TYPE[frameId] != 0) {
			mPadding = 8;
		} else {
			mPadding = 5;
		}
		initPage();

		// Posted so it runs after layout, when getWidth and getHeight return the measured size
		// that setBackground stores for plain frames.
		mImageResult.post(new Runnable() {

			@Override
			public void run() {
				setBackground(frameId, true);
			}
		});

		// The loading panel is hidden at once; the background arrives later through the posted
		// runnable.
		mLoading.setVisibility(View.GONE);
	}

	private void initView() {
		mImageResult = (LinearLayout) findViewById(R.id.img_result);
		mLoading = (LinearLayout) findViewById(R.id.loading);
		frameBtn = (Button) findViewById(R.id.frame_btn);
		addDelBtn = (Button) findViewById(R.id.add_del_btn);
	}

	private void initListener() {
		frameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AdManager.showAd(StitchActivity.this, new AdManager.AdShowListener() {

					@Override
					public void showFinish(int req) {
						Intent intent = new Intent(StitchActivity.this, FrameSelectActivity.class);
						// Request code 3 is the one onActivityResult handles.
						startActivityForResult(intent, 3);
					}

				});
			}
		});
		addDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting 2 before finishing tells the next onCreate to skip building the strip.
				CollageActivity.whichTab = 2;
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
	}

	/**
	 * Total strip size computed by initPage, which setBackground uses to size framed backgrounds.
	 */
	int mImageResultWidth = 0;
	int mImageResultHeight = 0;
	int mPadding = 5;

	public void initPage() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int windowWidth = dm.widthPixels;
		if (mPadding == 8) {
			// Integer division rounds the width down to a diameter multiple; with a width of 1080
			// and a diameter of 100 it becomes 1000.
			windowWidth = windowWidth / Constants.FLOWER_DIAMETER * Constants.FLOWER_DIAMETER;
		}
		mImageResultWidth = windowWidth;
		// The height starts with the top and bottom padding in pixels; each image height is added
		// below.
		mImageResultHeight = Util.dip2px(this, mPadding) * 2;
		for (int i = 0; i < application.getPicBitmaps().size(); i++) {
			Bitmap mBottom = application.getPicBitmaps().get(i);
			if (mBottom != null) {
				ImageView mTemplateView = new ImageView(this);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				        LinearLayout.LayoutParams.WRAP_CONTENT);
				// Null bitmaps are skipped, but the index still counts, so the first shown image
				// gets a top margin if earlier entries were null.
				if (i != 0) {
					para.topMargin = Util.dip2px(this, 5);
				}
				int w = mBottom.getWidth();
				int newImageW = windowWidth - Util.dip2px(this, mPadding) * 2;
				// The height scales with the width, keeping the aspect ratio: an 800x600 bitmap
				// with newImageW 1000 gives scale 1.25 and height 750.
				float scaleW = (float) newImageW / w;
				para.width = newImageW;
				para.height = (int) (mBottom.getHeight() * scaleW);
				mTemplateView.setScaleType(ImageView.ScaleType.FIT_XY);
				mTemplateView.setLayoutParams(para);
				mTemplateView.setImageBitmap(mBottom);
				mImageResultHeight += para.height;
				mImageResult.addView(mTemplateView);
			}
		}
	}

	private void reBuildImageFlow() {
		// initPage only appends views, so the old ones must be removed first.
		mImageResult.removeAllViews();
		initPage();
	}

	private void setBackground(int resid, boolean initBg) {
		if (initBg) {
			// The size is captured only on the first call; later plain frames reuse it even after
			// the strip is rebuilt.
			mWidth = mImageResult.getWidth();
			mHeight = mImageResult.getHeight();
		}
		if (Constants.FRAME_BORDER_TYPE[resid] != 0) {
			int w = mImageResultWidth;
			w = w / Constants.FLOWER_DIAMETER * Constants.FLOWER_DIAMETER;
			// The height is rounded up and the width down to diameter multiples: a height of 1050
			// with a diameter of 100 becomes 1100.
			int thisHeight = (int) Math.ceil((float) mImageResultHeight / Constants.FLOWER_DIAMETER) * Constants.FLOWER_DIAMETER;
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) mImageResult.getLayoutParams();
			para.width = w;
			para.height = thisHeight;
			mImageResult.setLayoutParams(para);

			mImageResult.setBackgroundDrawable(Util.getSvgDrawableFromResource(this, resid, w, thisHeight));

		} else {
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) mImageResult.getLayoutParams();
			para.width = mWidth;
			para.height = mHeight;
			mImageResult.setLayoutParams(para);
			Drawable svgDrawable = Util.getSvgDrawableFromResource(this, resid, mWidth, mHeight);
			mImageResult.setBackgroundDrawable(svgDrawable);
		}
		// 最近一次使用的背景
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so the next start reads this frame id.
		prefs.edit().putInt("frame_id", resid).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 边框
			case 3:
				if (resultCode == RESULT_OK) {
					final Uri uri = data.getData();
					// The frame id arrives as the Uri text and is parsed as a decimal index into
					// FRAME_BORDER_TYPE.
					int resid = Integer.parseInt(uri.toString());
					int padding = 5;
					if (Constants.FRAME_BORDER_TYPE[resid] != 0) {
						padding = 8;
					} else {
						padding = 5;
					}
					// Image sizes depend only on padding, so the strip is rebuilt only when the
					// frame type switches between 5 and 8 dp.
					if (mPadding != padding) {
						mPadding = padding;
						reBuildImageFlow();
					}

					setBackground(resid, false);
				}
				break;
		}
	}

	@Override
	public void onImageLoadBegin() {
	}

	@Override
	public void onImageLoadEnd() {
		// The flag is set before the strip is built.
		CollageActivity.isImageLoadedForStitch = true;
		initLongImageView();
	}

}
