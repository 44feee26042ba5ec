// Stand-in for the MobCells ad SDK, which no registry here serves. There is no remote config, so
// every key gives its default; the AdMob quotas are 2 before the first house ad and 1 after it.
package com.mobcells;

import android.content.Context;

public class CellsMsg {

	public static String getConfig(Context context, String key, String defaultValue) {
		return defaultValue;
	}

	public static int getNumBeforeHView() {
		return 2;
	}

	public static int getNumAfterHView() {
		return 1;
	}
}
