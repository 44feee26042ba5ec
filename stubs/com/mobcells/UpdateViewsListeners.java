// Stand-in for the MobCells ad SDK, which no registry here serves: how the SDK reports the gift count.
package com.mobcells;

public interface UpdateViewsListeners {
	public void updateViews(boolean isOk, int numGifts);
}
