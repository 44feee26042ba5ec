/*
 * Splash screen that sets up ads with a 120-second interval and waits for the "loadingtime" config
 * delay (2000 ms by default). It then shows an ad and opens MainActivity once the ad flow reports
 * any status.
 */
package com.telvivo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mobcells.CellsMsg;
import com.mobcells.MobCells;

public class H5View extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.init(this,"ca-app-pub-0000000000000000/0000000000",120);	
		MobCells.init(this,"00000000-0000-0000-0000-000000000000");
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdManager.showAd(H5View.this, new AdManager.AdShowListener() {
					@Override
					public void showFinish(int statusCode) {
						jump();
					}
				});				
			}
		}, Integer.parseInt(CellsMsg.getConfig(this,"loadingtime","2000")));		
	}
	
	public void jump(){
		Intent intent = new Intent();
		intent.setClass(H5View.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Left empty, so Back cannot leave the splash early.
	 */
	@Override
    public void onBackPressed() {

    }

}
