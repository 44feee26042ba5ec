/*
 * Shows a full-screen ad through one shared instance, choosing between an AdMob interstitial and
 * the MobCells HView, and reports the outcome to the caller's listener. init stores the activity
 * and unit id, resets the show counters and starts loading an interstitial. Each showAd call swaps
 * in the caller's activity and listener, then showCellsAd checks the remote-configured interval
 * since the last close before showing anything. The counters and showTime persist across calls, so
 * init is expected before showAd. The listener receives CODE_AD_CLOSED when an ad is dismissed and
 * CODE_AD_NOT_SHOWED otherwise.
 */
package com.telvivo.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsMsg;
import com.mobcells.HViewListener;
import com.mobcells.MobCells;

public class AdManager {

	/**
	 * These same values are compared against the status that MobCells passes to
	 * HViewListener.onFinish.
	 */
	public static final int CODE_AD_CLOSED = 10000;
	public static final int CODE_AD_NOT_SHOWED = 10001;
	private static final String version = "1.0";

	public interface AdShowListener {
		public void showFinish(int statusCode);
	}
	private static AdManager adManager = null;
	/**
	 * Static and reset only by initAdManager; admobShowNums counts interstitials shown since the
	 * last HView was closed.
	 */
	private static int admobShowNums = 0;
	private static int hviewShowNums = 0;
	private String mAdmobid;
	private InterstitialAd interstitial = null;
	private Activity mContext;
	private AdShowListener adShowListener = null;
	/**
	 * Seconds since the epoch of the last close; 0 lets the first showAd pass the interval check.
	 */
	private long showTime = 0;
	/**
	 * Kept as a string because it is the fallback passed to CellsMsg.getConfig, whose result is
	 * parsed in showCellsAd.
	 */
	private String intervalTime = "60";
	private boolean isAdmobLoaded = false;

	private static synchronized AdManager getInstance() {
		if (adManager == null) {
			adManager = new AdManager();
		}
		return adManager;
	}

	private void initAdManager(Activity context, String admobid) {
		mContext = context;
		mAdmobid = admobid;
		showTime = 0;
		admobShowNums = 0;
		hviewShowNums = 0;
	}

	private void setContext(Activity context, AdShowListener listener) {
		mContext = context;
		adShowListener = listener;
	}

	private void setIntervalTime(int atime) {
		// For example, 120 becomes "120".
		intervalTime = atime + "";
	}

	private void adClosed() {	
		showTime = System.currentTimeMillis() / 1000;
		if (adShowListener != null) {
			adShowListener.showFinish(CODE_AD_CLOSED);
		}
	}
	private void adNotShowed(){
		if (adShowListener != null) {
			adShowListener.showFinish(CODE_AD_NOT_SHOWED);
		}
	}

	private void loadAdmob() {
		interstitial = null;
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(CellsMsg.getConfig(mContext,
				"admobid", mAdmobid));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Clearing the reference makes the next showCellsAd call start a new load.
				interstitial = null;
			}

			public void onAdOpened() {
			}

			public void onAdClosed() {
				// Starts loading the next interstitial before the listener is told the ad closed.
				loadAdmob();
				adClosed();
			}

			public void onAdLeftApplication() {
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private void showCellsAd() {
		// Set to true only when an interstitial is ready and the "admob" config switch reads "on".
		isAdmobLoaded = false;
		if (interstitial != null) {
			if (interstitial.isLoaded()&&CellsMsg.getConfig(mContext,"admob","on").equals("on")) {
				isAdmobLoaded = true;
			}
		} else {
			// The load starts now, but this call still treats AdMob as unavailable.
			loadAdmob();
		}
		long curTime = System.currentTimeMillis() / 1000;
		// Example: interval "60", showTime 1000, now 1030 gives 30 < 60, so nothing shows and
		// adNotShowed is reported.
		if (curTime - showTime >= Integer.parseInt(CellsMsg.getConfig(
				mContext, "adinterval", intervalTime))) {	
			// Prefer the AdMob interstitial until its show quota is used up, then fall back to the HView
			boolean displayCell = true;	
			// Before any HView has closed, the AdMob quota is getNumBeforeHView(); afterwards it
			// is getNumAfterHView(). With a quota of 2 and an ad ready, the first two calls keep
			// displayCell false and the third passes true.
			if (hviewShowNums < 1) {
	        	if (isAdmobLoaded && admobShowNums < CellsMsg.getNumBeforeHView()) {
	        		displayCell = false;
	        	}
	        } else {
	        	if (isAdmobLoaded && admobShowNums < CellsMsg.getNumAfterHView()) {
	        		displayCell = false;
	        	}
	        }			
			MobCells.showHView(mContext, displayCell, new HViewListener() {
				public void onFinish(int statusCode) {
					// CODE_AD_NOT_SHOWED from the HView is the cue to fall back to the
					// interstitial; the listener is then notified later from onAdClosed.
					if(statusCode == CODE_AD_NOT_SHOWED){
						if(isAdmobLoaded){
							admobShowNums++;
							interstitial.show();}
						else{
							adNotShowed();
						}
					}
					else{
						if(statusCode == CODE_AD_CLOSED){
							hviewShowNums++;
							// Closing an HView restarts the AdMob quota count.
							admobShowNums = 0;
							adClosed();
						}else{
							adNotShowed();
						}						
					}
				}
			});
		} else {		
			adNotShowed();
		}
	}

	public static void showAd(Activity context) {
		showAd(context, null);
	}

	public static void showAd(Activity context, AdShowListener listener) {
		getInstance().setContext(context, listener);
		getInstance().showCellsAd();
	}

	public static void init(Activity context, String admobid) {
		getInstance().initAdManager(context, admobid);
		getInstance().loadAdmob();
	}

	public static void init(Activity context, String admobid, int adIntervalTime) {
		getInstance().setIntervalTime(adIntervalTime);
		init(context, admobid);
	}

}
