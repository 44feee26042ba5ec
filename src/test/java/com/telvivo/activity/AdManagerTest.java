/*
 * Checks how AdManager paces ads under Robolectric. With an interval of 120, a second showAd right
 * after the first is refused. With an interval of 0, interstitials and a house ad follow a fixed
 * pattern. Every showAd reports one status code to the listener, which collects them in results.
 */
package com.telvivo.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private Activity activity;
	private final List<Integer> results = new ArrayList<Integer>();
	private final AdManager.AdShowListener listener = new AdManager.AdShowListener() {
		@Override
		public void showFinish(int statusCode) {
			results.add(statusCode);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void noSecondAdInsideTheInterval() {
		AdManager.init(activity, "unit", 120);
		AdManager.showAd(activity, listener);
		AdManager.showAd(activity, listener);
		// The first call shows an ad and reports closed, and the immediate second call reports not
		// showed.
		assertEquals(List.of(AdManager.CODE_AD_CLOSED, AdManager.CODE_AD_NOT_SHOWED), results);
	}

	@Test
	public void adMobUntilItsQuotaThenTheHouseAd() throws Exception {
		AdManager.init(activity, "unit", 0);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			Object before = interstitial();
			AdManager.showAd(activity, listener);
			// A shown interstitial is replaced by a new one as it closes; a house ad leaves it.
			shown.append(interstitial() == before ? "H" : "A");
		}
		// Two interstitials come first, then house ads and interstitials alternate. Each of the
		// six calls still reports closed.
		assertEquals("AAHAHA", shown.toString());
		assertEquals(6, results.size());
		for (int code : results) {
			assertEquals(AdManager.CODE_AD_CLOSED, code);
		}
	}

	/**
	 * Reads the private interstitial field of the static adManager instance by reflection, so a
	 * replaced interstitial can be detected by identity.
	 */
	private static Object interstitial() throws Exception {
		Field instance = AdManager.class.getDeclaredField("adManager");
		instance.setAccessible(true);
		Field interstitial = AdManager.class.getDeclaredField("interstitial");
		interstitial.setAccessible(true);
		return interstitial.get(instance.get(null));
	}
}
