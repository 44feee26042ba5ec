/*
 * Hosts the template and stitch screens as tabs of child activities, switching tabs only after an
 * ad attempt finishes. onCreate picks the starting tab from the static whichTab (2 selects stitch,
 * anything else selects template). It also starts a thread that loads the application's bitmaps
 * and then posts IMAGE_LOADED, so the current child's onImageLoadEnd runs on the main thread.
 * Save/share renders the current child's view into the shared Constants.BITMAP and opens
 * SaveShareActivity with request 1000. onDestroy frees the bitmaps held by the application.
 */
package com.telvivo.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;

import photo.collage.editor.R;

public class CollageActivity extends TabActivity implements View.OnClickListener{
	private TabHost tabHost;
	private Intent intentTemplate;
	private Intent intentFree;
	private Intent intentStitch;
	/**
	 * Static, so it keeps its value across instances; only 2 is treated specially.
	 */
	public static int whichTab = 0;
	public TextView pageIndex;
	private LinearLayout btnBack;
	private LinearLayout btnSaveShare;
	private ImageView stitchBtn;
	private ImageView freeBtn;
	private ImageView templateBtn;
	
	/**
	 * Message carrying a "index_str" bundle string that is shown in pageIndex.
	 */
	public static final int TEMPLATE_INDEX_CHANGE = 6001;
	public static final int IMAGE_LOADED = 6002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collage_main);
		// The static flag is reset each time this screen is created.
		isImageLoadedForStitch = false;
		pageIndex = (TextView) findViewById(R.id.page_index);
		btnBack = (LinearLayout)findViewById(R.id.btn_back);
		btnSaveShare = (LinearLayout)findViewById(R.id.btn_save_share);
	
		btnBack.setOnClickListener(this);
		btnSaveShare.setOnClickListener(this);
		intentTemplate = new Intent(this, TemplateActivity.class);
		intentStitch = new Intent(this, StitchActivity.class);
		stitchBtn = (ImageView)findViewById(R.id.stitch);
		freeBtn = (ImageView)findViewById(R.id.free);
		templateBtn = (ImageView)findViewById(R.id.template);
		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("template").setIndicator("template")
				.setContent(intentTemplate));
		tabHost.addTab(tabHost.newTabSpec("stitch").setIndicator("stitch")
				.setContent(intentStitch));
		findViewById(R.id.template_btn).setOnClickListener(this);    
		findViewById(R.id.stitch_btn).setOnClickListener(this);
	
		switch (whichTab) {
		case 2:
			pageIndex.setVisibility(View.GONE);
			tabHost.setCurrentTabByTag("stitch");		
			stitchBtn.setImageResource(R.drawable.stitch_pressed);
			templateBtn.setImageResource(R.drawable.template_btn);
			break;
		default:
			pageIndex.setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("template");	
			break;
		}
		
		// Loading runs off the main thread; the handler, created with this activity, delivers the
		// result back on the main thread.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				long begin = System.currentTimeMillis();
				MyApplication mApp = (MyApplication)getApplicationContext();
				mApp.loadBitmaps();
				Log.i("loading_image", "time used: "+(System.currentTimeMillis() - begin));
				handler.sendEmptyMessage(IMAGE_LOADED);
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.template_btn:
			// The tab change and button images are updated only inside the listener, after the ad
			// attempt completes.
			AdManager.showAd(this, new AdManager.AdShowListener() {
				@Override
				public void showFinish(int statusCode) {
					pageIndex.setVisibility(View.VISIBLE);
					tabHost.setCurrentTabByTag("template");	
					stitchBtn.setImageResource(R.drawable.stitch_btn);
					templateBtn.setImageResource(R.drawable.template_pressed);
				}
			});
		
			break;
		case R.id.stitch_btn:
			AdManager.showAd(this, new AdManager.AdShowListener() {
				@Override
				public void showFinish(int statusCode) {
					pageIndex.setVisibility(View.GONE);
					tabHost.setCurrentTabByTag("stitch");
					stitchBtn.setImageResource(R.drawable.stitch_pressed);
					templateBtn.setImageResource(R.drawable.template_btn);
				}
			});
			
			break;
		case R.id.btn_save_share:
		{	
			Activity currentActivity = getCurrentActivity();
			// The previous bitmap is recycled before being replaced, so only one capture is held
			// at a time.
			if(Constants.BITMAP!=null){
				Constants.BITMAP.recycle();
			}
			Constants.BITMAP = null;
			if (currentActivity instanceof TemplateActivity) 
			{				
				Constants.BITMAP = Util.getViewBitmap(((TemplateActivity)currentActivity).imgLayout);
				if (Constants.BITMAP != null) {
					Intent intent = new Intent(this, SaveShareActivity.class);
					startActivityForResult(intent, 1000);	
				}
				else{
					// 2000 is passed as the toast duration.
					Toast.makeText(this, R.string.save_fail_tips, 2000).show();
				}
			}else if (currentActivity instanceof StitchActivity) {
				LinearLayout view = ((StitchActivity) currentActivity).mImageResult;
				// The ARGB_8888 bitmap matches the result layout's current size, and the layout
				// draws itself into it.
				Constants.BITMAP = Bitmap.createBitmap(
						view.getWidth(),
						view.getHeight(),
						Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(Constants.BITMAP));
				if (Constants.BITMAP != null) {
					Intent intent = new Intent(this, SaveShareActivity.class);
					startActivityForResult(intent, 1000);
				}
				else{
					Toast.makeText(this, R.string.save_fail_tips, 2000).show();
				}			
			}
			                
			
		}
			break;
		case R.id.btn_back:
			finish();
			break;
		}		
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	MyApplication mApp = (MyApplication)getApplicationContext();
    	mApp.clearBitmapSpace();
    }
	
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case TEMPLATE_INDEX_CHANGE:
				String strIndex = msg.getData().getString("index_str");
				pageIndex.setText(strIndex);
				break;
			// The current tab activity must implement ImageLoadedInterface for this cast to
			// succeed.
			case IMAGE_LOADED:
				// A screen left mid-load has freed the bitmaps in onDestroy.
				if (!isFinishing()) {
					((ImageLoadedInterface)getCurrentActivity()).onImageLoadEnd();
				}
				break;
			default:
				break;
				
			}
		}
	};
	
	public static boolean isImageLoadedForStitch = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding 1001 lets ChooseImageActivity finish as well.
		if( 1000 == requestCode && 1001 == resultCode){
			setResult(1001, null);
			finish();

		}
		else{
			 super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
