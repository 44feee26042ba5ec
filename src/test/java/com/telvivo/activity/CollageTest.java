package com.telvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;
import com.telvivo.view.FramePictureDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import photo.collage.editor.R;

/**
 * The collage host with its template and stitch tabs, run on four real JPEG pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
	private MyApplication app;
	private CollageActivity collage;

	@Before
	public void writePictures() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < COLORS.length; i++) {
			Bitmap bmp = Bitmap.createBitmap(40 + 10 * i, 60, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(COLORS[i]);
			File file = new File(app.getCacheDir(), "pic" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			paths.add(file.getPath());
		}
		app.setPics(paths);
	}

	@After
	public void resetStatics() {
		CollageActivity.witchTab = 0;
		Constants.BITMAP = null;
	}

	/** CollageActivity with the tab child as its current activity, as its TabHost would start it. */
	private <T extends Activity> T open(Class<T> tab) {
		ActivityController<CollageActivity> host = Robolectric.buildActivity(CollageActivity.class).create();
		collage = host.get();
		ActivityController<T> child = Robolectric.buildActivity(tab);
		shadowOf(child.get()).setParent(collage);
		shadowOf(collage).setCurrentActivity(child.get());
		child.create();
		host.start().resume().visible();
		child.start().resume().visible();
		return child.get();
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private TemplateActivity openTemplate() throws InterruptedException {
		TemplateActivity t = open(TemplateActivity.class);
		until(() -> t.imgLayout.getChildCount() == 1 && label().length() > 0);
		return t;
	}

	private String label() {
		return ((TextView) collage.findViewById(R.id.page_index)).getText().toString();
	}

	private static Bitmap bitmapOf(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 16 && Math.abs(Color.green(color) - Color.green(expected)) < 16
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 16;
	}

	@Test
	public void templateTabPagesThroughTemplatesAndAddDeleteCloses() throws Exception {
		TemplateActivity t = openTemplate();
		int n = Constants.MODEL4.length;
		assertEquals(4, t.imgGroupView.getChildCount());
		assertEquals("1/" + n, label());
		t.toNext(null);
		idle();
		assertEquals("2/" + n, label());
		for (int i = 1; i < n; i++) t.toNext(null);
		idle();
		assertEquals("1/" + n, label());
		t.toPre(null);
		idle();
		assertEquals(n + "/" + n, label());

		t.toSelTemplate(null);
		assertTrue(t.findViewById(R.id.template_list).isShown());
		ViewGroup thumbs = t.findViewById(R.id.template_thum_container);
		assertEquals(n, thumbs.getChildCount());
		thumbs.getChildAt(0).performClick();
		idle();
		assertEquals("1/" + n, label());
		assertEquals(0, t.imgGroupView.getLayoutType());

		t.toAddDel(null);
		assertTrue(t.isFinishing());
	}

	/** A short press without movement is a tap: DragImageView must send 4000 to the handler. */
	@Test
	public void tapOnPictureShowsCommandsAndRotateTurnsIt() throws Exception {
		TemplateActivity t = openTemplate();
		View first = t.imgGroupView.getChildAt(0);
		touch(first, MotionEvent.ACTION_DOWN, 40, 40);
		touch(first, MotionEvent.ACTION_UP, 40, 40);
		idle();
		assertEquals(View.VISIBLE, t.findViewById(R.id.image_cmd).getVisibility());
		Matrix before = new Matrix(((ImageView) first).getImageMatrix());
		t.findViewById(R.id.rotate_btn).performClick();
		assertNotEquals(before, ((ImageView) first).getImageMatrix());
	}

	@Test
	public void longPressDragsPictureOntoAnotherAndSwaps() throws Exception {
		TemplateActivity t = openTemplate();
		View first = t.imgGroupView.getChildAt(0), second = t.imgGroupView.getChildAt(1);
		Bitmap a = bitmapOf(first), b = bitmapOf(second);
		touch(first, MotionEvent.ACTION_DOWN, 40, 40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.VISIBLE, t.mCoverLayer.getVisibility());
		float dx = second.getLeft() - first.getLeft() + second.getWidth() / 2f;
		touch(first, MotionEvent.ACTION_MOVE, dx, 40);
		touch(first, MotionEvent.ACTION_UP, dx, 40);
		idle();
		assertSame(b, bitmapOf(first));
		assertSame(a, bitmapOf(second));
		assertEquals(View.GONE, t.mCoverLayer.getVisibility());
	}

	@Test
	public void frameChoiceSetsFramePaddingAndBackground() throws Exception {
		TemplateActivity t = openTemplate();
		t.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("2")));
		assertEquals(1, Constants.FRAME_BORDER_TYPE[2]);
		assertEquals(Util.dip2px(t, 8), t.imgLayout.getPaddingLeft());
		assertTrue(t.imgLayout.getBackground() instanceof FramePictureDrawable);
		t.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("1")));
		assertEquals(0, Constants.FRAME_BORDER_TYPE[1]);
		assertEquals(Util.dip2px(t, 5), t.imgLayout.getPaddingTop());
	}

	@Test
	public void frameSelectShowsEveryFrameAndReturnsTheTappedIndex() {
		FrameSelectActivity f = Robolectric.buildActivity(FrameSelectActivity.class).setup().get();
		ViewGroup frames = (ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
		frames = (ViewGroup) frames.getChildAt(0);
		assertEquals(Constants.FRAME_BORDER_TYPE.length, frames.getChildCount());
		assertTrue(frames.getChildAt(3).getBackground() instanceof FramePictureDrawable);
		frames.getChildAt(2).performClick();
		ShadowActivity s = shadowOf(f);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals("2", s.getResultIntent().getData().toString());
		assertTrue(f.isFinishing());
	}

	@Test
	public void stitchTabReopensWithColumnRemembersFrameAndAddDeleteReturns() throws Exception {
		CollageActivity.witchTab = 2;
		StitchActivity s = open(StitchActivity.class);
		assertEquals("stitch", collage.getTabHost().getCurrentTabTag());
		assertEquals(View.GONE, collage.pageIndex.getVisibility());
		until(() -> s.mImageResult.getChildCount() == COLORS.length);
		int width = s.getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < COLORS.length; i++)
			assertEquals(width - 2 * Util.dip2px(s, 5), s.mImageResult.getChildAt(i).getLayoutParams().width);

		s.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("2")));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(s).getInt("frame_id", -1));
		assertEquals(COLORS.length, s.mImageResult.getChildCount());
		int w8 = width / Constants.FLOWER_DIAMETER * Constants.FLOWER_DIAMETER - 2 * Util.dip2px(s, 8);
		assertEquals(w8, s.mImageResult.getChildAt(0).getLayoutParams().width);

		s.findViewById(R.id.add_del_btn).performClick();
		assertEquals(2, CollageActivity.witchTab);
		assertTrue(s.isFinishing());
	}

	@Test
	public void saveShareDrawsTheTemplateIntoABitmapAndOpensSaveShare() throws Exception {
		TemplateActivity t = openTemplate();
		View first = t.imgGroupView.getChildAt(0);
		collage.findViewById(R.id.btn_save_share).performClick();
		Bitmap shot = Constants.BITMAP;
		assertEquals(t.imgLayout.getWidth(), shot.getWidth());
		assertEquals(t.imgLayout.getHeight(), shot.getHeight());
		int x = t.imgLayout.getPaddingLeft() + first.getLeft() + first.getWidth() / 2;
		int y = t.imgLayout.getPaddingTop() + first.getTop() + first.getHeight() / 2;
		assertTrue(Integer.toHexString(shot.getPixel(x, y)), near(shot.getPixel(x, y), COLORS[0]));
		ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		assertEquals(SaveShareActivity.class.getName(), started.intent.getComponent().getClassName());
	}
}
