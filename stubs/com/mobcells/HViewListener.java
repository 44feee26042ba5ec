// Stand-in for the MobCells ad SDK, which no registry here serves: how a house ad reports its end.
package com.mobcells;

public interface HViewListener {
	public void onFinish(int statusCode);
}
