// Stand-in for the MobCells ad SDK, which no registry here serves. No house ad is drawn: one that
// is asked to show reports closed (10000), else not shown (10001). With no server, the gift count
// reported on resume is 0.
package com.mobcells;

import android.app.Activity;

public class MobCells {

	public static void init(Activity activity, String appKey) {
	}

	public static void onResume(Activity activity, CellsView cellsView) {
		if (cellsView.listener != null) {
			cellsView.listener.updateViews(true, 0);
		}
	}

	public static void onPause(Activity activity) {
	}

	public static void showHView(Activity activity, boolean show, HViewListener listener) {
		listener.onFinish(show ? 10000 : 10001);
	}
}
