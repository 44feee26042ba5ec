// Stand-in for the MobCells ad SDK, which no registry here serves. It keeps the listener to which
// the SDK reports the gift count; there is no gift wall to open.
package com.mobcells;

import android.app.Activity;
import android.content.Context;

public class CellsView {

	UpdateViewsListeners listener;

	public CellsView(Context context) {
	}

	public void setUpdateViewsListeners(String key, UpdateViewsListeners listener) {
		this.listener = listener;
	}

	public static void onClick(String key, Activity activity) {
	}
}
