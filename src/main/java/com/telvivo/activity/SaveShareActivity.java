/*
 * Saves a finished image and offers it for sharing: on creation it takes the bitmap left in
 * Constants.BITMAP, writes it on a worker thread through Util.saveBitmap, and the handler then
 * swaps the saving panel for a success or failure panel. A non-null returned path goes into
 * strPath, is broadcast to the media scanner, and is what the share button later sends. Back just
 * finishes; home finishes with result code 1001.
 */
package com.telvivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;

import java.io.File;

import photo.collage.editor.R;

public class SaveShareActivity extends Activity implements View.OnClickListener {

	LinearLayout btnBack;
	LinearLayout btnHome;
	LinearLayout saveResult;
	LinearLayout shareBtn;
	ImageView saveResultLogo;
	ImageView imageThumb;
	TextView saveTips;
	TextView savePath;
	LinearLayout saving;


	Bitmap bitmap;
	String strPath;

	/**
	 * Created on the main thread, so its messages run on the UI thread where the views may be
	 * touched; 1000 is the only code handled, carrying the saved path or null on failure.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// strPath is set only here, so the share button stays inert until a save has
				// succeeded.
				strPath = msg.getData().getString("result");
				saving.setVisibility(View.GONE);
				if (strPath != null) {
					savePath.setText("Save Path: " + strPath);
					// A failed scanner broadcast is only logged; the screen still reports success.
					try {
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(new File(strPath));
						intent.setData(uri);
						sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					saveResultLogo.setImageResource(R.drawable.save_fail);
					saveTips.setText(R.string.save_fail_tips);
					savePath.setText("Error found: No sdcard or Memory limited!");
				}
				// The result panel is shown in both the success and failure branches.
				saveResult.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_share);

		// The save folder defaults to DCIM/Camera under external storage only while no other path
		// has been set.
		bitmap = Constants.BITMAP;
		if (Constants.IMAGE_SAVE_PATH == null) {
			Constants.IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
		}

		initView();
		initListener();

		// The save starts before the thumbnail is set; both use the same bitmap, which the worker
		// thread reads in parallel.
		saveBitmap();
		imageThumb.setImageBitmap(bitmap);

	}// onCreate

	public void initView() {
		saving = (LinearLayout) findViewById(R.id.saving);
		btnBack = (LinearLayout) findViewById(R.id.btn_back);
		btnHome = (LinearLayout) findViewById(R.id.btn_home);
		saveResult = (LinearLayout) findViewById(R.id.save_result);
		shareBtn = (LinearLayout) findViewById(R.id.share_btn);
		saveResultLogo = (ImageView) findViewById(R.id.save_result_logo);
		imageThumb = (ImageView) findViewById(R.id.image_thumb);
		saveTips = (TextView) findViewById(R.id.save_tips);
		savePath = (TextView) findViewById(R.id.save_path);
	}

	public void initListener() {
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	}

	/**
	 * 保存到sd卡
	 */
	public void saveBitmap() {
		// File writing runs off the UI thread; the result comes back through handler because views
		// cannot be changed from this thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String result = Util.saveBitmap(bitmap, Constants.IMAGE_SAVE_PATH);
				Bundle bData = new Bundle();
				bData.putString("result", result);
				Message msg = new Message();
				msg.what = 1000;
				msg.setData(bData);
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_home:
			// Code 1001 lets the calling screen tell a home request apart from a plain back.
			setResult(1001, null);
			finish();
			break;
		case R.id.share_btn:
			// 未保存完成或未保存成功
			if (saving.isShown() || strPath == null) return;
			// 调用系统分享
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The file Uri is sent as EXTRA_STREAM with a generic image type, and the chooser is
			// titled with this activity's title.
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			Uri u = Uri.fromFile(new File(strPath));
			intent.putExtra(Intent.EXTRA_STREAM, u);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		}
	}// onClick

}
