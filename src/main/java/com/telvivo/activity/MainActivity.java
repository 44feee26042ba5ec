/*
 * Home screen: it keeps a badge on the gift button in step with the gift count reported through
 * CellsView, opens the image picker once an ad has finished, and passes resume and pause to the
 * MobCells and MobclickAgent SDKs. Resuming also resets the shared CollageActivity.whichTab to 0.
 */
package com.telvivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobcells.CellsView;
import com.mobcells.MobCells;
import com.mobcells.UpdateViewsListeners;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import photo.collage.editor.R;

import rate.mobcells.Rate;

public class MainActivity extends Activity {

	private CellsView cellsView;
	private Button gift;
	private FrameLayout giftCount;
	private TextView giftText;
	ListView listView;
	ArrayList<String> listfile = new ArrayList<String>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The view is created only on the first pass, so the same instance is handed to
		// MobCells.onResume each time.
		if (cellsView == null) {
			cellsView = new CellsView(this);
		}
		gift = (Button) findViewById(R.id.gift);
		giftCount = (FrameLayout) findViewById(R.id.gift_count);
		giftText = (TextView) findViewById(R.id.gift_text);
		// The "MobCells" key here matches the one passed to CellsView.onClick, linking the badge
		// updates to the gift button.
		cellsView.setUpdateViewsListeners("MobCells",
				new UpdateViewsListeners() {

					@Override
					public void updateViews(boolean isOk, int numGifts) {

						// Only a positive count shows the badge; zero or a negative count hides
						// the whole frame, and isOk is not read.
						if (numGifts > 0) {
							giftText.setText(String.valueOf(numGifts));
							giftCount.setVisibility(View.VISIBLE);
						} else {
							giftCount.setVisibility(View.GONE);
						}
					}

				});
		gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CellsView.onClick("MobCells", MainActivity.this);
			}
		});

	}

	/**
	 * Takes a View so it can serve as a click handler; the picker starts only inside showFinish,
	 * after AdManager reports the ad done, and req is not read.
	 */
	public void chise(View v) {
		AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {

			@Override
			public void showFinish(int req) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ChooseImageActivity.class);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		CollageActivity.whichTab = 0;
		MobCells.onResume(MainActivity.this, cellsView);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobCells.onPause(MainActivity.this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not close the screen here; Rate.showQuitRate decides
		// what happens.
		Rate.showQuitRate(this);
	}

}
