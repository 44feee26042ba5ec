// Stand-in for the MobCells rating SDK, which no registry here serves. There is no rating dialog:
// showQuitRate finishes the activity, so back leaves.
package rate.mobcells;

import android.app.Activity;
import android.content.Context;

public class Rate {

	public static void showQuitRate(Activity activity) {
		activity.finish();
	}

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
