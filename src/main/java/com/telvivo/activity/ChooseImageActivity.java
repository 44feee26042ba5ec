/*
 * Lets the user pick 3 to 9 images from local image folders and passes them to the collage screen.
 * The screen swaps between two panels: a folder list and an image grid. Tapping a folder fills the
 * grid through SelectedImagesAdapter. Tapping a grid item adds a framed thumbnail to the
 * select_layout strip and its path to filelist, and tapping that thumbnail removes both. sendfiles
 * shows an ad, stores filelist in the application object and starts CollageActivity with request
 * code 1000. A 1001 result closes this screen too.
 */
package com.telvivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telvivo.adapter.FileListAdapter;
import com.telvivo.adapter.SelectedImagesAdapter;
import com.telvivo.logic.FileTraversal;
import com.telvivo.logic.ImgCallBack;
import com.telvivo.logic.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import photo.collage.editor.R;

public class ChooseImageActivity extends Activity {
	LinearLayout mFileList;
	LinearLayout mImageList;
	ListView imgFileList;
	GridView imgGridView;
	LinearLayout mBtnBack;
	LinearLayout mBtnHome;	
	Bundle bundle;
	List<FileTraversal> locallist;
	FileListAdapter listAdapter;
	SelectedImagesAdapter imgsAdapter;
	LinearLayout select_layout;
	Util util;
	ArrayList<String> filelist;
	int flag = 0;
	Button choice_button;
	HorizontalScrollView scrollView;
	FileTraversal fileTraversal;
	String strPicUrl = "";
	/**
	 * Maps a grid position to the thumbnail built for it.
	 */
	HashMap<Integer, ImageView> hashImage;
	MyApplication appContext;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filelist_layout);
		appContext = (MyApplication) getApplicationContext();
		util = new Util(this);
		initView();
		initData();
	}

	private void initView() {
		mFileList = (LinearLayout) findViewById(R.id.folder_list);
		mImageList = (LinearLayout) findViewById(R.id.image_list);
		imgFileList = (ListView) findViewById(R.id.img_folder_list);
		imgGridView = (GridView) findViewById(R.id.img_list);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		mBtnHome = (LinearLayout) findViewById(R.id.btn_home);
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		choice_button = (Button) findViewById(R.id.text_selected);
	}

	private void initData() {

		hashImage = new HashMap<Integer, ImageView>();
		filelist = new ArrayList<String>();
		// One FileTraversal per folder; its position here matches the row position in listdata,
		// because both come from the same loop.
		locallist = util.LocalImgFileList();
		List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		if (locallist != null) {
			Bitmap[] bitmaps = new Bitmap[locallist.size()];
			for (int i = 0; i < locallist.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// For example, a folder with 12 images shows "(12)".
				map.put("filecount", "(" + locallist.get(i).filecontent.size()
						+ ")");
				// The folder's first image serves as its cover in the list row.
				map.put("imgpath", locallist.get(i).filecontent.get(0));
				map.put("filepath", locallist.get(i).filepath);
				map.put("filename", locallist.get(i).filename);
				listdata.add(map);
			}
		}
		listAdapter = new FileListAdapter(this, listdata);
		imgFileList.setAdapter(listAdapter);
		imgFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid shows this folder's paths, and onItemClickClass later reads them by
				// position from fileTraversal.
				fileTraversal = locallist.get(position);

				imgsAdapter = new SelectedImagesAdapter(
						ChooseImageActivity.this, fileTraversal.filecontent,
						onItemClickClass);

				imgGridView.setAdapter(imgsAdapter);

				mFileList.setVisibility(View.GONE);
				mImageList.setVisibility(View.VISIBLE);

			}
		});

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button home = (Button)findViewById(R.id.home_img);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageList.setVisibility(View.GONE);
				mFileList.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override public boolean onKeyDown(int keyCode,KeyEvent event) { 
		// Back while the grid is visible returns to the folder list instead of leaving the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && mImageList.isShown()){ 
			this.mImageList.setVisibility(View.GONE); 
			this.mFileList.setVisibility(View.VISIBLE); 
			return true; 
		}
		else{ 
			return super.onKeyDown(keyCode,event); 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CollageActivity returns 1001 when its own save/share child returns 1001, so the whole
		// chain closes.
		if( 1000 == requestCode && 1001 == resultCode){
			finish();
		}
		else{
			 super.onActivityResult(requestCode, resultCode, data);
		}
	}
	

	public ImageView iconImage(String filepath,int index ,CheckBox checkBox)throws FileNotFoundException {

		// The thumbnail is square, with its side equal to the strip's measured height minus 10
		// pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				scrollView.getMeasuredHeight() - 10,
				scrollView.getMeasuredHeight() - 10);

		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		// Util.imgExecute is given imgCallBack, whose resultImgCall puts the bitmap onto this
		// view.
		util.imgExecute(imageView, imgCallBack, filepath);
		imageView.setOnClickListener(new ImgOnclick(filepath,checkBox));
		return imageView;
	}

    class ImgOnclick implements View.OnClickListener{

    	String filepath;
    	CheckBox checkBox;
    	public ImgOnclick(String filepath,CheckBox checkBox){
    		this.filepath = filepath;
    		this.checkBox = checkBox;
    	}

		@Override
		public void onClick(View v) {
			// v is the tapped thumbnail itself, so removing it and then counting children keeps
			// the label in step; remove(String) drops the first matching path.
			select_layout.removeView(v);
			choice_button.setText("selected("+select_layout.getChildCount()+"), max(9)");
			filelist.remove(filepath);
		}
    }
  
	public void sendfiles(View view) {
		// With 2 selected the toast appears; with 3 or more the collage screen is opened.
		if (filelist.size()<=2) {
			  Toast.makeText(getApplicationContext(), "Please select 3 photos at least!",
                      Toast.LENGTH_SHORT).show();
		} else {
			// Navigation runs whatever status code arrives, so the collage opens whether or not an
			// ad was shown.
			AdManager.showAd(this, new AdManager.AdShowListener() {
				
				@Override
				public void showFinish(int statusCode) {
					// The selection reaches CollageActivity through the application object, not
					// through the intent.
					appContext.setPics(filelist);
					Intent intent = new Intent(ChooseImageActivity.this,
							CollageActivity.class);			
					startActivityForResult(intent, 1000);
				}
			});			
		}
	}

	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageBitmap(bitmap);
				// The drawing-cache snapshot captures the bitmap as the view renders it after
				// CENTER_CROP, and that snapshot is what gets framed.
				imageView.setDrawingCacheEnabled(true);
				imageView.buildDrawingCache();
				final Bitmap bm = imageView.getDrawingCache();
				Bitmap delmB = BitmapFactory.decodeResource(
						getResources(), R.drawable.edit_control);
				if (bm != null) {
					// Overlays the edit_control drawable, scaled to the snapshot's size, on top of
					// the thumbnail.
					Bitmap bitmapresult = FrameBitmap(delmB, bm, 0, 0);
					imageView.setImageBitmap(bitmapresult);
				}
			}
		}
	};
	
	SelectedImagesAdapter.OnItemClickClass onItemClickClass = new SelectedImagesAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {
			// Position indexes the paths of the folder currently shown in the grid.
			String filepath = fileTraversal.filecontent.get(Position);	

			try {
				ImageView imageView = iconImage(filepath, Position, checkBox);
				if (null != imageView){
					hashImage.put(Position, imageView);
					// The check comes before the add, so filelist never grows past 9 paths through
					// this handler.
					if(filelist.size() >= 9){
						  Toast.makeText(getApplicationContext(), "You hava already selected 9 photos!",
		                          Toast.LENGTH_SHORT).show();
						
					}
					else{	
						filelist.add(filepath);
						LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
								scrollView.getMeasuredHeight() - 10,
								scrollView.getMeasuredHeight() - 10);
						searchParams.setMargins(10, 10, 10, 10);
						select_layout.addView(imageView, searchParams);
						choice_button.setText("selected("+select_layout.getChildCount()+"), max(9)");	
						
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	class BottomImgIcon implements AdapterView.OnItemClickListener {
		int index;

		public BottomImgIcon(int index) {
			super();
			this.index = index;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

	/**
	 * Draws src at (x, y) and then the frame, scaled to src's size, over it. For a 90x90 src, the
	 * frame is stretched to 90x90. The RGB_565 result has no alpha channel.
	 */
	public Bitmap FrameBitmap(Bitmap frame, Bitmap src, int x, int y) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap sizeFrame = Bitmap.createScaledBitmap(frame, w, h, true);
		Bitmap newBM = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBM);
		canvas.drawBitmap(src, x, y, null);
		canvas.drawBitmap(sizeFrame, 0, 0, null);
		return newBM;
	}

}
