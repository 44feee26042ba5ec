/*
 * Drives MainActivity under Robolectric to check two behaviours. The gift badge follows the count
 * reported through the CellsView listener. The "Choose photos" button opens ChooseImageActivity,
 * and back finishes the screen.
 */
package com.telvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.mobcells.CellsView;
import com.mobcells.UpdateViewsListeners;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import photo.collage.editor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void giftBadgeShowsOnlyForAPositiveCount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View badge = main.findViewById(R.id.gift_count);
		// On resume the SDK reported 0 gifts.
		assertEquals(View.GONE, badge.getVisibility());

		// Reflection reaches MainActivity's private cellsView and the package-private listener
		// that CellsView keeps from setUpdateViewsListeners. Calling updateViews on it directly
		// lets the test report counts other than the 0 that MobCells.onResume sends.
		Field cellsView = MainActivity.class.getDeclaredField("cellsView");
		cellsView.setAccessible(true);
		Field listener = CellsView.class.getDeclaredField("listener");
		listener.setAccessible(true);
		UpdateViewsListeners sdk = (UpdateViewsListeners) listener.get(cellsView.get(main));
		// A count of 3 must show the badge with the text "3", and a later 0 must hide it again, so
		// both directions are checked.
		sdk.updateViews(true, 3);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", ((TextView) main.findViewById(R.id.gift_text)).getText().toString());
		sdk.updateViews(true, 0);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void chooseOpensTheChooserAndBackLeaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View choose = null;
		// The button has no id here, so it is found by its label among the root view's touchables;
		// with no match, choose stays null and performClick throws.
		for (View v : main.findViewById(R.id.gift).getRootView().getTouchables()) {
			if (v instanceof TextView && "Choose photos".contentEquals(((TextView) v).getText())) {
				choose = v;
			}
		}
		assertTrue(choose.performClick());
		assertEquals(ChooseImageActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
