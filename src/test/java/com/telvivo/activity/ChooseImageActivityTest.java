/*
 * Drives ChooseImageActivity under Robolectric with real picture files. setUp writes ten JPEGs
 * into a Camera folder and two PNGs into a Shots folder on external storage, starts the activity
 * and runs the main looper. Helpers open a folder from the list, tap grid cells and check the
 * strip of picked pictures against its counter button. The tests pick from both folders, remove a
 * pick from the strip and go back to the list. They also check the limits of three and nine
 * pictures before the collage starts with request code 1000.
 */
package com.telvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import photo.collage.editor.R;

/**
 * Picks pictures from folders on external storage into the strip, then goes on to the collage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseImageActivityTest {

	private File camera;
	private File shots;
	private ChooseImageActivity activity;

	@Before
	public void setUp() throws Exception {
		camera = pictures("Camera", ".jpg", 10);
		shots = pictures("Shots", ".png", 2);
		// Decodes once on this thread first: the native graphics runtime is not safe to start from the
		// app's several decode threads at once.
		BitmapFactory.decodeFile(pic(shots, "p0.png"));
		activity = Robolectric.buildActivity(ChooseImageActivity.class).setup().get();
		// Runs the main-thread work queued during start-up before any test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes n pictures of 40 by 30 pixels, named p0 upward with the extension ext, each filled
	 * with a red level of 20 times its index. ".png" selects PNG encoding and anything else
	 * selects JPEG.
	 */
	private static File pictures(String folder, String ext, int n) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bm.eraseColor(Color.rgb(20 * i, 100, 200));
			try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ext))) {
				bm.compress(ext.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return dir;
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Reads a text view in the folder row at position. getChildAt counts only rows that are on
	 * screen, so position must be visible.
	 */
	private String row(int position, int id) {
		return ((TextView) ((ListView) view(R.id.img_folder_list)).getChildAt(position).findViewById(id)).getText().toString();
	}

	private void openFolder(int position) {
		ListView list = view(R.id.img_folder_list);
		// The position is passed again as the row id. Idling lets the switch to the picture grid
		// take effect before the visibility checks.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(R.id.image_list).getVisibility());
		assertEquals(View.GONE, view(R.id.folder_list).getVisibility());
	}

	private void tapCells(int... cells) {
		for (int cell : cells) {
			((ViewGroup) view(R.id.img_list)).getChildAt(cell).performClick();
		}
	}

	/**
	 * The strip holds one child per picked picture, and the button shows that count against the
	 * cap of nine.
	 */
	private void assertStrip(int n) {
		assertEquals(n, ((ViewGroup) view(R.id.selected_image_layout)).getChildCount());
		assertEquals("selected(" + n + "), max(9)", ((Button) view(R.id.text_selected)).getText().toString());
	}

	/**
	 * Folder mode, the reverse of what openFolder checks.
	 */
	private void assertFolders() {
		assertEquals(View.VISIBLE, view(R.id.folder_list).getVisibility());
		assertEquals(View.GONE, view(R.id.image_list).getVisibility());
	}

	private String pic(File dir, String name) {
		return new File(dir, name).getPath();
	}

	@Test
	public void picksPicturesFromTwoFoldersAndGoesToTheCollage() throws Exception {
		// Camera is listed before Shots, and each count is the folder's picture total in brackets.
		assertEquals("Camera", row(0, R.id.file_name));
		assertEquals("(10)", row(0, R.id.file_count));
		assertEquals("Shots", row(1, R.id.file_name));
		assertEquals("(2)", row(1, R.id.file_count));

		openFolder(0);
		tapCells(0, 1, 2);
		assertStrip(3);
		ImageView first = (ImageView) ((ViewGroup) view(R.id.selected_image_layout)).getChildAt(0);
		// Strip thumbnails appear asynchronously, so this loop sleeps and idles up to 100 times,
		// about two seconds, until one shows.
		for (int i = 0; i < 100 && first.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("strip thumbnail never decoded", first.getDrawable());
		((ViewGroup) view(R.id.selected_image_layout)).getChildAt(1).performClick();
		assertStrip(2);
		// Cell 3 adds Camera p3 after p0 and p2.
		tapCells(3);
		assertStrip(3);

		view(R.id.btn_back).performClick();
		assertFolders();
		openFolder(1);
		// From Shots only p1 is picked, making four in all.
		tapCells(1);
		assertStrip(4);
		// Back from the picture grid returns to the folder list and is consumed, so onKeyDown
		// reports true.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFolders();

		activity.sendfiles(view(R.id.text_selected));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CollageActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1000, started.requestCode);
		// The application holds the picks in strip order: Camera p0, p2 and p3, then Shots p1. The
		// removed p1 from Camera is absent.
		assertEquals(Arrays.asList(pic(camera, "p0.jpg"), pic(camera, "p2.jpg"), pic(camera, "p3.jpg"),
				pic(shots, "p1.png")), ((MyApplication) activity.getApplication()).getPics());

		// The home button finishes the picker.
		view(R.id.btn_home).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesFewerThanThreeAndMoreThanNine() {
		openFolder(0);
		tapCells(0, 1);
		assertStrip(2);
		// Two picks are too few, so a toast is shown and no activity starts.
		activity.sendfiles(view(R.id.text_selected));
		assertEquals("Please select 3 photos at least!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Seven more cells make nine.
		tapCells(2, 3, 4, 5, 6, 7, 8);
		assertStrip(9);
		// Cell 9 would be the tenth pick, so a toast naming nine photos refuses it and the strip
		// stays at nine.
		tapCells(9);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("9 photos"));
		assertStrip(9);
		// Exactly nine is accepted and handed to the application in full.
		activity.sendfiles(view(R.id.text_selected));
		assertEquals(9, ((MyApplication) activity.getApplication()).getPics().size());
		assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}
}
