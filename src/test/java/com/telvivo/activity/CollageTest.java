/*
 * Runs CollageActivity and its tab children under Robolectric on four solid-colour JPEGs. Before
 * each test the JPEGs are written to the cache folder and handed to the application. open builds
 * the host and one tab child by hand, linking parent and current activity before the child's
 * create, as the TabHost would. until and idle drive the main looper while background work
 * finishes. The tests cover template paging and choice, taps, rotation, pinches, long-press swaps,
 * frame choice, the stitch tab, the frame picker and saving. resetStatics clears static state
 * afterwards so the tests stay independent.
 */
package com.telvivo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.logic.Constants;
import com.telvivo.logic.Util;
import com.telvivo.view.DragImageView;
import com.telvivo.view.FramePictureDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
	/**
	 * One colour per picture, so a pixel's colour tells which picture is drawn where.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
	private MyApplication app;
	private CollageActivity collage;

	@Before
	public void writePictures() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < COLORS.length; i++) {
			// Larger than their slots, as camera pictures are.
			Bitmap bmp = Bitmap.createBitmap(400 + 100 * i, 600, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(COLORS[i]);
			File file = new File(app.getCacheDir(), "pic" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			paths.add(file.getPath());
		}
		// The list must be set before any activity starts, in the same place the picker stores its
		// picks.
		app.setPics(paths);
	}

	@After
	public void resetStatics() {
		// whichTab and Constants.BITMAP are static, so a value one test sets would otherwise leak
		// into the next. The stitch test sets tab 2, for example.
		CollageActivity.whichTab = 0;
		Constants.BITMAP = null;
	}

	/** CollageActivity with the tab child as its current activity, as its TabHost would start it. */
	private <T extends Activity> T open(Class<T> tab) {
		// The host is only created here. The child is linked to it before its own create, so it
		// sees its parent from onCreate on.
		ActivityController<CollageActivity> host = Robolectric.buildActivity(CollageActivity.class).create();
		collage = host.get();
		ActivityController<T> child = Robolectric.buildActivity(tab);
		shadowOf(child.get()).setParent(collage);
		shadowOf(collage).setCurrentActivity(child.get());
		child.create();
		// Both are started, resumed and made visible, host first, so both have views attached to a
		// window.
		host.start().resume().visible();
		child.start().resume().visible();
		return child.get();
	}

	/**
	 * Polls up to 500 times, each with a 10 ms sleep and a 50 ms looper advance, roughly five
	 * seconds in all. It then asserts the condition and idles once more for any work that was
	 * posted.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
		idle();
	}

	private static void idle() {
		// idleFor also moves the looper clock 50 ms ahead, so delayed messages that fall due in
		// that time run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private TemplateActivity openTemplate() throws InterruptedException {
		TemplateActivity t = open(TemplateActivity.class);
		// The template counts as ready once imgLayout holds its one child and the page label has
		// text.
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

	/**
	 * Each channel may differ by up to 15, since JPEG encoding shifts solid colours slightly.
	 */
	private static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 16 && Math.abs(Color.green(color) - Color.green(expected)) < 16
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 16;
	}

	private static float scaleOf(View v) {
		float[] m = new float[9];
		((ImageView) v).getImageMatrix().getValues(m);
		// The scale is the length of the matrix's first column, so it stays correct under
		// rotation. After a quarter turn MSCALE_X is 0 and MSKEW_Y carries the scale.
		return (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
	}

	/**
	 * Sends a two-pointer event with pointer 0 at (20, 20) and pointer 1, id 1, at (x1, 20), so
	 * the finger gap is x1 minus 20.
	 */
	private static void pinch(View v, int action, float x1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = coords[0].y = coords[1].y = 20;
		coords[1].x = x1;
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** First finger down at (20, 20), then a second at (40, 20). */
	private static void startPinch(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 20, 20);
		// The pointer index 1 is packed into the action's high bits to mark the second finger as
		// the one going down.
		pinch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40);
	}

	/** A width that is not a whole number of scallops must not make the pictures wider than the frame. */
	@Test
	@Config(qualifiers = "w330dp")
	public void templateTabPagesThroughTemplatesAndAddDeleteCloses() throws Exception {
		TemplateActivity t = openTemplate();
		int n = Constants.MODEL4.length;
		// One slot per picture.
		assertEquals(4, t.imgGroupView.getChildCount());
		int right = 0;
		// The rightmost slot edge, compared below with the group's width.
		for (int i = 0; i < 4; i++) right = Math.max(right, t.imgGroupView.getChildAt(i).getRight());
		assertTrue(right + " > " + t.imgGroupView.getWidth(), right <= t.imgGroupView.getWidth());
		assertEquals("1/" + n, label());
		t.toNext(null);
		idle();
		assertEquals("2/" + n, label());
		// Paging wraps, so n steps forward in all return to page 1, and one step back from page 1
		// lands on page n.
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
		// Choosing thumbnail 0 from the template list shows page 1 with layout type 0.
		thumbs.getChildAt(0).performClick();
		idle();
		assertEquals("1/" + n, label());
		assertEquals(0, t.imgGroupView.getLayoutType());

		// The add and delete button closes the tab child.
		t.toAddDel(null);
		assertTrue(t.isFinishing());
	}

	/** A short press without movement is a tap: DragImageView must send 4000 to the handler. */
	@Test
	public void tapOnPictureShowsCommandsAndRotateTurnsIt() throws Exception {
		TemplateActivity t = openTemplate();
		View first = t.imgGroupView.getChildAt(0);
		// A down and an up at the same point with no movement.
		touch(first, MotionEvent.ACTION_DOWN, 40, 40);
		touch(first, MotionEvent.ACTION_UP, 40, 40);
		idle();
		assertEquals(View.VISIBLE, t.findViewById(R.id.image_cmd).getVisibility());
		Matrix before = new Matrix(((ImageView) first).getImageMatrix());
		// Rotate changes the picture's image matrix.
		t.findViewById(R.id.rotate_btn).performClick();
		assertNotEquals(before, ((ImageView) first).getImageMatrix());

		// A later drag keeps the turn; the released picture fills what it can of its slot.
		touch(first, MotionEvent.ACTION_DOWN, 40, 40);
		touch(first, MotionEvent.ACTION_MOVE, 45, 42);
		touch(first, MotionEvent.ACTION_UP, 45, 42);
		float[] m = new float[9];
		((ImageView) first).getImageMatrix().getValues(m);
		// A zero MSCALE_X means the picture is still turned a quarter turn after the drag.
		assertEquals(0, m[Matrix.MSCALE_X], 0.001);
		RectF shown = new RectF(((ImageView) first).getDrawable().getBounds());
		((ImageView) first).getImageMatrix().mapRect(shown);
		int w = first.getWidth(), h = first.getHeight();
		assertTrue(shown.toString(), shown.left <= 0 && shown.right >= w && shown.bottom >= h && shown.contains(w / 2f, h / 2f));
		// So does a pinch.
		startPinch(first);
		// The finger gap grows from 20 to 24.
		pinch(first, MotionEvent.ACTION_MOVE, 44);
		((ImageView) first).getImageMatrix().getValues(m);
		assertEquals(0, m[Matrix.MSCALE_X], 0.001);
	}

	/** Two fingers zoom from the fit scale, and zoom stops at the largest scale. */
	@Test
	public void pinchZoomsAndStopsAtMaximum() throws Exception {
		TemplateActivity t = openTemplate();
		View first = t.imgGroupView.getChildAt(0);
		float fit = scaleOf(first);
		startPinch(first);
		pinch(first, MotionEvent.ACTION_MOVE, 44);
		// Moving the second finger from 40 to 44 widens the 20 pixel gap to 24, a factor of 1.2 on
		// the fit scale.
		assertEquals(fit * 1.2f, scaleOf(first), 0.001);
		// A gap of 20000 asks for a scale far past the cap, which holds at 15.
		pinch(first, MotionEvent.ACTION_MOVE, 20 + 20 * 1000);
		assertEquals(15, scaleOf(first), 0.001);
	}

	/** A picture view inflated from a layout has no handler: a tap and a long press leave it alone. */
	@Test
	public void inflatedPictureIgnoresTapAndLongPress() {
		// A started FrameSelectActivity serves only as a host context and window.
		Activity a = Robolectric.buildActivity(FrameSelectActivity.class).setup().get();
		// The AttributeSet constructor is the one layout inflation calls, which leaves no handler
		// set.
		DragImageView v = new DragImageView(a, (AttributeSet) null);
		v.setImageBitmap("p", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		v.setPolygonPoint(new PointF[] { new PointF(0, 0), new PointF(20, 0), new PointF(20, 20), new PointF(0, 20) });
		v.setBoundary(new float[] { 0, 0, 20, 20 });
		a.setContentView(v);
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		// Advancing 800 ms passes the platform's default 500 ms long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(v, MotionEvent.ACTION_UP, 10, 10);
		// The picture must still be in place, and nothing may have thrown.
		assertNotNull(v.getDrawable());
	}

	@Test
	public void longPressDragsPictureOntoAnotherAndSwaps() throws Exception {
		TemplateActivity t = openTemplate();
		View first = t.imgGroupView.getChildAt(0), second = t.imgGroupView.getChildAt(1);
		Bitmap a = bitmapOf(first), b = bitmapOf(second);
		touch(first, MotionEvent.ACTION_DOWN, 40, 40);
		// Holding still for 800 ms turns the press into a long press, which shows the cover layer
		// for dragging.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.VISIBLE, t.mCoverLayer.getVisibility());
		// An x in first's coordinates that lands mid-way across the second slot: the gap between
		// their left edges plus half the second's width.
		float dx = second.getLeft() - first.getLeft() + second.getWidth() / 2f;
		touch(first, MotionEvent.ACTION_MOVE, dx, 40);
		touch(first, MotionEvent.ACTION_UP, dx, 40);
		idle();
		// assertSame shows the very bitmap objects were exchanged, not copies.
		assertSame(b, bitmapOf(first));
		assertSame(a, bitmapOf(second));
		// The cover layer is hidden again after the drop.
		assertEquals(View.GONE, t.mCoverLayer.getVisibility());
	}

	@Test
	public void frameChoiceSetsFramePaddingAndBackground() throws Exception {
		TemplateActivity t = openTemplate();
		// Request code 3 with data "2" is the result FrameSelectActivity gives for a tap on frame
		// 2.
		t.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("2")));
		// Frame 2 has border type 1 and gives 8 dp of padding, while frame 1 has type 0 and gives
		// 5 dp.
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
		// The content view holds the ScrollView, whose only child is the column of frames.
		ViewGroup frames = (ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
		frames = (ViewGroup) frames.getChildAt(0);
		assertEquals(Constants.FRAME_BORDER_TYPE.length, frames.getChildCount());
		// Each frame's background is a FramePictureDrawable made from its SVG.
		assertTrue(frames.getChildAt(3).getBackground() instanceof FramePictureDrawable);
		frames.getChildAt(2).performClick();
		ShadowActivity s = shadowOf(f);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// The result Uri's text is the tapped index.
		assertEquals("2", s.getResultIntent().getData().toString());
		assertTrue(f.isFinishing());
	}

	@Test
	public void stitchTabReopensWithColumnRemembersFrameAndAddDeleteReturns() throws Exception {
		// Set before the host is built so it opens on the stitch tab.
		CollageActivity.whichTab = 2;
		StitchActivity s = open(StitchActivity.class);
		assertEquals("stitch", collage.getTabHost().getCurrentTabTag());
		// The page index label is hidden on the stitch tab.
		assertEquals(View.GONE, collage.pageIndex.getVisibility());
		until(() -> s.mImageResult.getChildCount() == COLORS.length);
		int width = s.getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < COLORS.length; i++)
			assertEquals(width - 2 * Util.dip2px(s, 5), s.mImageResult.getChildAt(i).getLayoutParams().width);

		s.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("2")));
		// The frame choice is kept in the default shared preferences under "frame_id".
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(s).getInt("frame_id", -1));
		assertEquals(COLORS.length, s.mImageResult.getChildCount());
		int w8 = width / Constants.FLOWER_DIAMETER * Constants.FLOWER_DIAMETER - 2 * Util.dip2px(s, 8);
		// With a frame, the width is first cut down to whole scallops and then loses 8 dp on each
		// side.
		assertEquals(w8, s.mImageResult.getChildAt(0).getLayoutParams().width);

		s.findViewById(R.id.add_del_btn).performClick();
		// whichTab stays 2, so the collage reopens on the stitch tab.
		assertEquals(2, CollageActivity.whichTab);
		assertTrue(s.isFinishing());
	}

	@Test
	public void saveShareDrawsTheTemplateIntoABitmapAndOpensSaveShare() throws Exception {
		TemplateActivity t = openTemplate();
		View first = t.imgGroupView.getChildAt(0);
		// Saving draws the template into Constants.BITMAP and starts SaveShareActivity with
		// request code 1000.
		collage.findViewById(R.id.btn_save_share).performClick();
		Bitmap shot = Constants.BITMAP;
		assertEquals(t.imgLayout.getWidth(), shot.getWidth());
		assertEquals(t.imgLayout.getHeight(), shot.getHeight());
		// The shot covers imgLayout with its padding, so the centre of the first slot is offset by
		// that padding.
		int x = t.imgLayout.getPaddingLeft() + first.getLeft() + first.getWidth() / 2;
		int y = t.imgLayout.getPaddingTop() + first.getTop() + first.getHeight() / 2;
		// The first slot shows red, the colour of the first picture.
		assertTrue(Integer.toHexString(shot.getPixel(x, y)), near(shot.getPixel(x, y), COLORS[0]));
		ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		assertEquals(SaveShareActivity.class.getName(), started.intent.getComponent().getClassName());
	}
}
