/*
 * Checks that SaveShareActivity writes Constants.BITMAP into the folder named by
 * Constants.IMAGE_SAVE_PATH on a background thread and then shows the result. On success it sends
 * a media-scanner broadcast for the file and shares it through a chooser. When the folder cannot
 * be made, it shows the failure tips and share starts nothing. Both inputs are statics, so every
 * test resets them.
 */
package com.telvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvivo.logic.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import photo.collage.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareActivityTest {

	/**
	 * Static fields outlive a test in the same JVM; nulling them before and after keeps each
	 * test's start fixed, which the default-folder test relies on.
	 */
	@Before
	@After
	public void clearStatics() {
		Constants.BITMAP = null;
		Constants.IMAGE_SAVE_PATH = null;
	}

	/** Opens the screen with a 30 x 20 collage and waits until the save thread has reported. */
	private SaveShareActivity save(String folder) throws Exception {
		// The bitmap and folder are set before the activity is built so that setup sees them.
		Constants.BITMAP = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		Constants.IMAGE_SAVE_PATH = folder;
		SaveShareActivity activity = Robolectric.buildActivity(SaveShareActivity.class).setup().get();
		// Polls up to 250 times at 20 ms, about 5 s, until the saving view is GONE. Each round
		// idles the main looper so that work posted from the save thread runs. On a timeout, the
		// save_result assertion fails.
		for (int i = 0; i < 250 && activity.findViewById(R.id.saving).getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.save_result).getVisibility());
		return activity;
	}

	private static String text(SaveShareActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void savesToTheCameraFolderByDefaultThenSharesTheFileAndGoesHome() throws Exception {
		// With a null folder, the activity fills in external storage plus "/DCIM/Camera/", and the
		// test checks that the static now holds exactly that.
		SaveShareActivity activity = save(null);
		String camera = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
		assertEquals(camera, Constants.IMAGE_SAVE_PATH);
		// The label reads "Save Path: " followed by the file's path, so stripping the prefix gives
		// the saved file.
		File file = new File(text(activity, R.id.save_path).replaceFirst("^Save Path: ", ""));
		assertEquals(new File(camera), file.getParentFile());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(30, saved.getWidth());
		assertEquals(20, saved.getHeight());
		Uri uri = Uri.fromFile(file);
		boolean scanned = false;
		// The flags are ORed over every broadcast, so one scan intent whose data is exactly this
		// file's URI is enough.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && uri.equals(sent.getData());
		}
		assertTrue(scanned);

		activity.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.btn_home).performClick();
		// Home must set result code 1001 and finish.
		assertEquals(1001, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFolderThatCannotBeWrittenShowsTheFailureAndSharesNothing() throws Exception {
		// A plain file named "plain" sits where a directory would be needed, so "plain/sub/"
		// cannot be created and the save fails.
		File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain");
		assertTrue(plain.createNewFile());
		SaveShareActivity activity = save(plain.getPath() + "/sub/");
		assertEquals(activity.getString(R.string.save_fail_tips), text(activity, R.id.save_tips));

		activity.findViewById(R.id.share_btn).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
