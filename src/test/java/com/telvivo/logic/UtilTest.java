/*
 * Checks Util's helpers: the point-in-polygon test, saving a bitmap as a JPEG, scanning external
 * storage for folders of pictures, and drawing SVG frames. Through CollageGroupView, it also
 * checks every collage template in Constants. Each template must give each picture a polygon that
 * holds the centre of that picture's child view. Images are made and read back with native
 * graphics, so pixels and sizes are real.
 */
package com.telvivo.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.telvivo.view.CollageGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.telvivo.logic") // its System.currentTimeMillis() then stands still
public class UtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pointInPolygonFollowsAConcaveOutline() {
		// A U shape 30 wide: the notch x 10..20, y 0..20 is not part of it.
		PointF[] u = { new PointF(0, 0), new PointF(10, 0), new PointF(10, 20), new PointF(20, 20),
				new PointF(20, 0), new PointF(30, 0), new PointF(30, 30), new PointF(0, 30) };
		// Worked cases: (5,15) lies in the left arm, and (15,25) in the bar above the notch.
		// (15,10) falls in the notch, and (40,15) lies right of the shape.
		assertTrue(Util.pointInPolygon(new PointF(5, 15), u, u.length));
		assertTrue(Util.pointInPolygon(new PointF(15, 25), u, u.length));
		assertFalse(Util.pointInPolygon(new PointF(15, 10), u, u.length));
		assertFalse(Util.pointInPolygon(new PointF(40, 15), u, u.length));
		// Only the first count points count: (0,0) (10,0) (10,20) is a triangle without (5,15).
		assertFalse(Util.pointInPolygon(new PointF(5, 15), u, 3));
	}

	@Test
	public void saveBitmapWritesANewJpegOrGivesNullWhenTheFolderCannotBeMade() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888);
		// The solid fill gives a known colour to compare after the lossy round trip.
		bitmap.eraseColor(0xFF3366CC);
		File folder = new File(context.getCacheDir(), "made/here");
		// The "made/here" folder does not exist yet, so saveBitmap must create both levels; the
		// returned file must sit directly in it.
		String path = Util.saveBitmap(bitmap, folder.getPath());
		assertEquals(folder, new File(path).getParentFile());
		Bitmap read = BitmapFactory.decodeFile(path);
		assertEquals(40, read.getWidth());
		assertEquals(25, read.getHeight());
		int pixel = read.getPixel(20, 12);
		// JPEG is lossy, so the summed channel error must stay under 12 instead of matching
		// exactly.
		assertTrue(Math.abs(Color.red(pixel) - 0x33) + Math.abs(Color.green(pixel) - 0x66)
				+ Math.abs(Color.blue(pixel) - 0xCC) < 12);
		// A second save into the same folder must get another path, even with this package's clock
		// frozen.
		assertNotEquals(path, Util.saveBitmap(bitmap, folder.getPath()));

		File plain = new File(context.getCacheDir(), "plain");
		assertTrue(plain.createNewFile());
		// When the folder cannot be made because a file blocks it, the result is null.
		assertNull(Util.saveBitmap(bitmap, plain.getPath() + "/sub"));
	}

	@Test
	public void localImgFileListGivesEachFolderWithPicturesAndItsPictures() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File pics = new File(root, "Pics");
		File nested = new File(pics, "Nested");
		File noPics = new File(root, "Docs");
		// The traps: "folder.jpg" is a directory, "jpg" is a file with no extension, and Docs
		// holds only a gif. Only Pics and Nested may be listed. Pics must hold a.PNG then b.jpg,
		// so the extension match ignores case.
		assertTrue(nested.mkdirs() && noPics.mkdirs() && new File(pics, "folder.jpg").mkdir());
		for (File f : new File[] { new File(pics, "b.jpg"), new File(pics, "a.PNG"), new File(pics, "notes.txt"),
				new File(pics, "jpg"), new File(nested, "c.jpeg"), new File(noPics, "d.gif") }) {
			assertTrue(f.createNewFile());
		}

		List<FileTraversal> folders = new Util(context).LocalImgFileList();
		assertEquals(2, folders.size());
		assertEquals("Pics", folders.get(0).filename);
		assertEquals(pics.getPath(), folders.get(0).filepath);
		assertEquals(Arrays.asList(pics + "/a.PNG", pics + "/b.jpg"), folders.get(0).filecontent);
		assertEquals("Nested", folders.get(1).filename);
		assertEquals(Arrays.asList(nested + "/c.jpeg"), folders.get(1).filecontent);
	}

	@Test
	public void framesDrawTheirSvgColourDownTheWholeHeightAndScallopedOnesLeaveCornersClear() throws Exception {
		int w = 120, h = 250; // three 120 high tiles of the 100 x 100 svg
		for (int i = 0; i < Constants.FRAME_BORDER_TYPE.length; i++) {
			int id = context.getResources().getIdentifier("frame_" + i, "raw", context.getPackageName());
			String svg = new Scanner(context.getResources().openRawResource(id)).useDelimiter("\\A").next();
			// The first six-digit hex fill in the SVG text is taken as the colour the frame should
			// paint.
			int colour = Color.parseColor(svg.replaceFirst("(?s).*fill=\"(#[0-9A-Fa-f]{6})\".*", "$1"));
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Util.getSvgDrawableFromResource(context, i, w, h).draw(new Canvas(bitmap));
			String frame = "frame_" + i;
			// The centre and 15 px above the bottom must both be the fill, so the tiles reach the
			// full 250 px. The corner is transparent only for border type 1.
			assertEquals(frame, colour, bitmap.getPixel(w / 2, h / 2));
			assertEquals(frame, colour, bitmap.getPixel(w / 2, h - 15));
			assertEquals(frame, Constants.FRAME_BORDER_TYPE[i] == 1 ? Color.TRANSPARENT : colour, bitmap.getPixel(0, 0));
		}
	}

	@Test
	public void everyTemplateGivesEachPictureItsOwnPolygon() {
		int w = 1092, h = 1194; // the templates' 546 x 796 space, 2 x wider and 1.5 x higher
		String[][] models = { Constants.MODEL3, Constants.MODEL4, Constants.MODEL5, Constants.MODEL6,
				Constants.MODEL7, Constants.MODEL8, Constants.MODEL9 };
		// MODEL3 to MODEL9 sit at index n - 3, and each entry k is a layout for n pictures.
		for (int n = 3; n <= 9; n++) {
			for (int k = 0; k < models[n - 3].length; k++) {
				ArrayList<String> paths = new ArrayList<String>();
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				for (int i = 0; i < n; i++) {
					paths.add("/p" + i + ".jpg");
					bitmaps.add(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
				}
				CollageGroupView view = new CollageGroupView(context, w, h, new Handler());
				view.setPicToTemplate(paths, bitmaps);
				view.setLayoutType(k);
				// Measuring and laying out at exactly w x h gives the children real bounds to
				// test.
				view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
				view.layout(0, 0, w, h);
				assertEquals(n, view.getChildCount());
				for (int i = 0; i < n; i++) {
					View child = view.getChildAt(i);
					assertTrue(child.getRight() <= w && child.getBottom() <= h);
					PointF centre = new PointF((child.getLeft() + child.getRight()) / 2f,
							(child.getTop() + child.getBottom()) / 2f);
					// Polygons are numbered from 1 in child order, so child i's centre must fall
					// in polygon i + 1.
					assertEquals("MODEL" + n + "[" + k + "] child " + i, i + 1, view.pointInWhichPolygon(centre));
				}
			}
		}
	}
}
