/*
 * Shows a photo collage editor inside a parent CollageActivity. When loading ends, a background
 * thread builds a CollageGroupView sized from setImageLayoutSize and posts MESSAGE_INITIAL, and
 * the handler then adds that view and fills the template thumbnail strip. The same handler drives
 * dragging: begin, move and end messages show a cover image under the finger, highlight the cell
 * beneath it and exchange images on release, while a click message opens the rotate and flip bar
 * over the tapped cell. Each template switch detaches and re-adds the group view, then reports
 * "current/total" to the parent and moves the thumbnail highlight.
 */
package com.telvivo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;
import com.telvivo.view.CollageGroupView;
import com.telvivo.view.DragImageView;
import com.telvivo.view.MoveImageView;

import photo.collage.editor.R;

import rate.mobcells.Rate;

public class TemplateActivity extends Activity implements ImageLoadedInterface {

	MyApplication appContext;
	CollageGroupView imgGroupView;

	MoveImageView mCoverLayer;
	RelativeLayout mMainContainer;
	LinearLayout imgLayout;
	private LinearLayout mLoading;
	private LinearLayout mImageCmd;
	private LinearLayout mTempThumbContainer;
	private HorizontalScrollView templateList;

	/**
	 * Set in onCreate before any loading and passed to the CollageGroupView constructor in
	 * onImageLoadEnd, so they must be computed first.
	 */
	private int mGroupViewWidth = 0;
	private int mGroupViewHeight = 0;

	/**
	 * The tag is the thumbnail index set in initTemplateList, which doubles as the layout type;
	 * tapping the already current template does nothing.
	 */
	private View.OnClickListener tempThumbClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			int preType = imgGroupView.getLayoutType();
			if (index != preType) {
				imgLayout.removeAllViews();
				imgGroupView.setLayoutType(index);
				imgGroupView.invalidate();
				imgLayout.addView(imgGroupView);
				setCurrentTemplateThumb(preType, index);
			}
		}
	};

	private View.OnClickListener imageCmdClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The bar's tag holds the cell position stored when a cell was clicked, and the bar is
			// only visible after such a click.
			int pos = (Integer) mImageCmd.getTag();
			switch (v.getId()) {
			case R.id.rotate_btn:
				imgGroupView.rotateChildAt(pos);
				break;
			case R.id.left_right_btn:
				imgGroupView.leftRightChildAt(pos);
				break;
			case R.id.up_down_btn:
				imgGroupView.upDownChildAt(pos);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		appContext = (MyApplication) getApplicationContext();
		mMainContainer = (RelativeLayout) findViewById(R.id.rl_container);
		imgLayout = (LinearLayout) findViewById(R.id.img_container);
		mLoading = (LinearLayout) findViewById(R.id.loading);
		mImageCmd = (LinearLayout) findViewById(R.id.image_cmd);
		mTempThumbContainer = (LinearLayout) findViewById(R.id.template_thum_container);
		mCoverLayer = (MoveImageView) findViewById(R.id.cover);
		templateList = (HorizontalScrollView) findViewById(R.id.template_list);

		// Padding 5 matches the default that setBackground applies for frames whose border type is
		// 0.
		setImageLayoutSize(5);
		findViewById(R.id.rotate_btn).setOnClickListener(imageCmdClickListener);
		findViewById(R.id.left_right_btn).setOnClickListener(imageCmdClickListener);
		findViewById(R.id.up_down_btn).setOnClickListener(imageCmdClickListener);
		// A touch down anywhere on the container closes an open template list or command bar and
		// clears the matching highlight; returning false lets the touch still reach child views.
		mMainContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (templateList.isShown()) {
						templateList.setVisibility(View.GONE);
						int index = imgGroupView.getLayoutType();
						mTempThumbContainer.getChildAt(index).setBackgroundResource(android.R.color.transparent);
					}
					if (mImageCmd.isShown()) {
						// The tag is read before the bar is hidden so the red border comes off the
						// right cell.
						imgGroupView.setChildBorderRed((Integer) mImageCmd.getTag(), false);
						mImageCmd.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
	}

	private void setImageLayoutSize(int padding) {

		float screenWidth = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		float screenHeight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();

		// Integer division then multiplication truncates each side down to a whole number of
		// FLOWER_DIAMETER units, dropping any remainder pixels.
		int width = (int) screenWidth - Util.dip2px(this, 60);
		int height = (int) screenHeight - Util.dip2px(this, 180);
		width = (width / Constants.FLOWER_DIAMETER) * Constants.FLOWER_DIAMETER;
		height = (height / Constants.FLOWER_DIAMETER) * Constants.FLOWER_DIAMETER;
		FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) imgLayout.getLayoutParams();

		para.width = width;
		para.height = height;
		imgLayout.setLayoutParams(para);
		// The group view fills the rounded size less the padding on each side. With padding 5,
		// 10 dp is taken from each.
		mGroupViewWidth = width - Util.dip2px(this, padding * 2);
		mGroupViewHeight = height - Util.dip2px(this, padding * 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before loading starts, so a later resume does not rebuild the
		// collage a second time.
		if (CollageActivity.isImageLoadedForStitch) {
			CollageActivity.isImageLoadedForStitch = false;
			onImageLoadEnd();
		}
	}

	@Override
	public void onImageLoadBegin() {
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The message bundle carries the dragged image's id, bitmap and the finger's x and y,
			// which place the cover layer under the finger.
			case MoveImageView.MESSAGE_BEGIN_MOVE:

				// 触摸开始遮罩图片
				Bundle data = msg.getData();
				if (data != null) {
					mCoverLayer.setImageId(data.getInt("id"));
					mCoverLayer.setImageSource((Bitmap) data.getParcelable("bitmap"));
					mCoverLayer.setVisibility(View.VISIBLE);
					mCoverLayer.moveTo(data.getFloat("x"), data.getFloat("y"));
				}
				break;
			case MoveImageView.MESSAGE_ON_MOVE: {

				// 触摸移动遮罩图片
				Bundle point = msg.getData();
				if (point != null) {
					mCoverLayer.moveTo(point.getFloat("x"), point.getFloat("y"));
					// pointInWhichPolygon returns -1 when the point lies outside every cell, in
					// which case no cell is highlighted.
					int position = imgGroupView.pointInWhichPolygon(new PointF(point.getFloat("x"), point.getFloat("y")));
					if (position != -1) {
						imgGroupView.setChildBorderRed(position, true);
					}
				}
				break;
			}
			case MoveImageView.MESSAGE_END_MOVE: {

				// 手指松开 后 更改显示图片
				Bundle pData = msg.getData();
				if (pData != null) {

					int position = imgGroupView.pointInWhichPolygon(new PointF(pData.getFloat("x"), pData.getFloat("y")));
					if (position != -1) {
						// Dropping over a cell exchanges the dragged image into that position;
						// otherwise the image's own id is passed as both source and target,
						// returning it to its cell. The cover is hidden either way.
						imgGroupView.exChangeChildImage(mCoverLayer.getImageId(), position, mCoverLayer.getOriginalBitmap());
					} else {
						imgGroupView.exChangeChildImage(mCoverLayer.getImageId(), mCoverLayer.getImageId(),
								mCoverLayer.getOriginalBitmap());
					}
				}
				mCoverLayer.setVisibility(View.GONE);
				break;
			}
			// Sent by the load thread once imgGroupView exists, so the view is attached here on
			// the main thread.
			case MoveImageView.MESSAGE_INITIAL:
				imgGroupView.invalidate();
				mLoading.setVisibility(View.GONE);
				imgLayout.addView(imgGroupView);
				initTemplateList();
				break;
			case DragImageView.MESSAGE_IMAGE_CLICK:
				// 点击图片 弹出操作按钮
				int pos = msg.arg1;
				imgGroupView.setChildBorderRed(pos, true);
				Bundle point = msg.getData();
				mImageCmd.setX(point.getFloat("x") - Util.dip2px(TemplateActivity.this, 106) / 2);
				mImageCmd.setY(point.getFloat("y") - Util.dip2px(TemplateActivity.this, 38) / 2);
				mImageCmd.setTag(pos);
				mImageCmd.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化模板列表
	 */
	public void initTemplateList() {

		mTempThumbContainer.removeAllViews();
		int modelType = imgGroupView.getModelType();
		// One thumbnail per model, found by name as temp_thu_<modelType>_<i+1>; the tag i matches
		// the layout type selected by tempThumbClickListener.
		for (int i = 0; i < imgGroupView.getModelCount(); i++) {
			ImageView templateThumb = new ImageView(this);
			templateThumb.setImageResource(getResources().getIdentifier("temp_thu_" + modelType + "_" + (i + 1), "drawable", getPackageName()));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Rate.dp2px(this, 40), Rate.dp2px(
					this, 40));
			params.rightMargin = Rate.dp2px(this, 6);
			templateThumb.setLayoutParams(params);
			int padding = Rate.dp2px(this, 4);
			templateThumb.setPadding(padding, padding, padding, padding);
			templateThumb.setTag(i);
			templateThumb.setOnClickListener(tempThumbClickListener);
			mTempThumbContainer.addView(templateThumb);
		}
	}

	// 模板切换
	public void toNext(View view) {

		imgLayout.removeAllViews();
		int type = imgGroupView.getLayoutType();
		int preType = type;
		// Wraps forward, e.g. with 4 models type 3 becomes 0.
		type = (++type) % imgGroupView.getModelCount();
		imgGroupView.setLayoutType(type);
		imgGroupView.invalidate();
		imgLayout.addView(imgGroupView);
		setCurrentTemplateThumb(preType, type);
	}

	public void toPre(View view) {

		imgLayout.removeAllViews();
		int type = imgGroupView.getLayoutType();
		int preType = type;
		// Wraps backward: type 0 becomes -1, which is replaced by getModelCount() - 1.
		type = (--type) <= -1 ? imgGroupView.getModelCount() - 1 : type;

		imgGroupView.setLayoutType(type);
		imgGroupView.invalidate();
		imgLayout.addView(imgGroupView);
		setCurrentTemplateThumb(preType, type);
	}

	public void setCurrentTemplateThumb(int preIndex, int curIndex) {
		// 模板缩略图状态
		Message msg = new Message();
		msg.what = CollageActivity.TEMPLATE_INDEX_CHANGE;
		Bundle bundle = new Bundle();
		bundle.putString("index_str", (curIndex + 1) + "/" + imgGroupView.getModelCount());
		msg.setData(bundle);
		((CollageActivity) getParent()).handler.sendMessage(msg);
		// Clearing the old thumbnail before setting the new one keeps the highlight when both
		// indices are equal, as with a single model.
		mTempThumbContainer.getChildAt(preIndex).setBackgroundResource(android.R.color.transparent);
		mTempThumbContainer.getChildAt(curIndex).setBackgroundResource(R.color.temp_thum_bg);
	}

	// 转到背景选择
	public void toSelBg(View view) {

		// The frame picker opens only after the ad callback, using request code 3, which
		// onActivityResult handles.
		AdManager.showAd(this, new AdManager.AdShowListener() {

			@Override
			public void showFinish(int statusCode) {
				Intent intent = new Intent(TemplateActivity.this, FrameSelectActivity.class);
				startActivityForResult(intent, 3);
			}
		});
	}

	// 转到模板选择
	public void toSelTemplate(View view) {
		AdManager.showAd(this, new AdManager.AdShowListener() {

			@Override
			public void showFinish(int statusCode) {
				// Highlights the current thumbnail as the list opens; the container's touch
				// handler removes it when the list closes.
				int index = imgGroupView.getLayoutType();
				mTempThumbContainer.getChildAt(index).setBackgroundResource(R.color.temp_thum_bg);
				templateList.setVisibility(View.VISIBLE);
			}
		});
	}

	public void toAddDel(View view) {
		finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both may be null, since imgGroupView is only assigned by the load thread.
		if (imgGroupView != null) {
			imgGroupView.clean();
		}
		if (mCoverLayer != null) {
			mCoverLayer.clean();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK) {
				Uri value = data.getData();
				// The returned URI's text is parsed as the frame id, e.g. "4" gives 4.
				int selectedId = Integer.parseInt(value.toString());
				setBackground(selectedId);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 更改拼图外边框
	 */
	private void setPadding(int padding) {
		int padPx = Util.dip2px(this, padding);
		imgLayout.setPadding(padPx, padPx, padPx, padPx);
		// Padding is in dp. The group view is refreshed only when its padding actually changes, by
		// re-applying the current layout type and re-attaching it.
		if (imgGroupView != null && imgGroupView.getPadding() != padding) {
			imgGroupView.setPadding(padding);
			imgLayout.removeAllViews();
			imgGroupView.setLayoutType(imgGroupView.getLayoutType());
			imgGroupView.invalidate();
			imgLayout.addView(imgGroupView);
		}
	}

	/**
	 * 更改拼图背景
	 */
	private void setBackground(int selectedId) {
		int padding = 5;
		// Frames with a nonzero border type get 8 dp of padding instead of 5.
		if (Constants.FRAME_BORDER_TYPE[selectedId] != 0) {
			padding = 8;
		}
		setPadding(padding);
		// Uses the container's current measured size, so it must run after layout.
		imgLayout.setBackgroundDrawable(Util.getSvgDrawableFromResource(this, selectedId, imgLayout.getWidth(), imgLayout.getHeight()));
	}

	@Override
	public void onImageLoadEnd() {

		// Builds the collage off the main thread starting at layout 0, then hands the view to the
		// handler and tells the parent the index is "1/<count>".
		new Thread(new Runnable() {

			@Override
			public void run() {

				MyApplication application = (MyApplication) getApplicationContext();
				imgGroupView = new CollageGroupView(TemplateActivity.this, mGroupViewWidth, mGroupViewHeight, handler);
				imgGroupView.setPicToTemplate(application.getPics(), application.getPicBitmaps());
				imgGroupView.setLayoutType(0);
				handler.sendEmptyMessage(MoveImageView.MESSAGE_INITIAL);
				// 模板缩略图状态
				Message msg = new Message();
				msg.what = CollageActivity.TEMPLATE_INDEX_CHANGE;
				Bundle bundle = new Bundle();
				bundle.putString("index_str", "1/" + imgGroupView.getModelCount());
				msg.setData(bundle);
				((CollageActivity) getParent()).handler.sendMessage(msg);
			}
		}).start();

		// Posting waits until the container is laid out, so setBackground gets non-zero width and
		// height; imgGroupView may still be null then, which setPadding checks for.
		imgLayout.post(new Runnable() {

			@Override
			public void run() {
				// 设置背景图
				setBackground(0);
			}
		});
	}
}
