/*
 * Finds the package's launcher activity through the package manager, the way the system would,
 * then starts it. It checks that MainActivity is started only after 2000 ms of main-looper time,
 * and that the launcher finishes. MainActivity is then built from the very intent the launcher
 * sent.
 */
package com.telvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app as Android would: the manifest's launcher activity, through to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherWaitsTheLoadingTimeThenOpensMainActivity() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("photo.collage.editor");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// Exactly one launcher activity must be declared. Its class is then loaded by name, so the
		// test never names it.
		assertEquals(1, found.size());
		launch.setClassName("photo.collage.editor", found.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		// Nothing may start after 1800 ms, but MainActivity must start by 2000 ms. The delay is
		// therefore over 1800 ms and at most 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building MainActivity from the launcher's intent proves that intent can open it; the
		// print only traces the chain and asserts nothing.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName() + ", then "
				+ main.getClass().getSimpleName() + ": " + main.getTitle());
	}
}
