package com.telvivo.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.telvivo.view.FramePictureDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picture files on the device, decoding, saving and drawing helpers.
 */
public class Util {

	// Longer side in pixels of a list thumbnail and of a picture loaded for the collage.
	private static final int THUMB_SIZE = 200;
	private static final int DECODE_SIZE = 1024;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Nothing here needs the context: every file and decode call is the same for all callers.
	 */
	public Util(Context context) {
	}

	/**
	 * The folders under the external storage directory that hold .jpg, .jpeg or .png files, one
	 * FileTraversal each; a folder with no picture is left out.
	 */
	public List<FileTraversal> LocalImgFileList() {
		List<FileTraversal> data = new ArrayList<FileTraversal>();
		addImgFolders(Environment.getExternalStorageDirectory(), data);
		return data;
	}

	private void addImgFolders(File folder, List<FileTraversal> data) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		FileTraversal fileTraversal = new FileTraversal();
		fileTraversal.filename = folder.getName();
		fileTraversal.filepath = folder.getPath();
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				fileTraversal.filecontent.add(file.getPath());
			}
		}
		if (!fileTraversal.filecontent.isEmpty()) {
			data.add(fileTraversal);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addImgFolders(file, data);
			}
		}
	}

	/**
	 * Decodes a thumbnail of path off the main thread, then hands it to callBack on the main thread.
	 */
	public void imgExecute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeSampled(path, THUMB_SIZE);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes path with the power of two sample size that brings its longer side to maxSize or
	 * less; null when it can't be decoded.
	 */
	private static Bitmap decodeSampled(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The picture at a reduced size, encoded; empty when it can't be decoded.
	 */
	public static byte[] decodeBitmap(String path) {
		Bitmap bitmap = decodeSampled(path, DECODE_SIZE);
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	/**
	 * The view drawn into a bitmap of its size; null when it has no size.
	 */
	public static Bitmap getViewBitmap(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes bitmap as a JPEG under a new name in folder, made if missing. Returns the file's path,
	 * or null when it can't be written.
	 */
	public static String saveBitmap(Bitmap bitmap, String folder) {
		File dir = new File(folder);
		dir.mkdirs();
		String name = "collage_" + System.currentTimeMillis();
		File file = new File(dir, name + ".jpg");
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, name + "_" + i + ".jpg");
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Whether p lies inside the polygon of its first count points (even-odd rule).
	 */
	public static boolean pointInPolygon(PointF p, PointF[] polygon, int count) {
		boolean inside = false;
		for (int i = 0, j = count - 1; i < count; j = i++) {
			PointF a = polygon[i];
			PointF b = polygon[j];
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * Frame frameIndex, res/raw/frame_<frameIndex>.svg, as a drawable of the given size.
	 */
	public static Drawable getSvgDrawableFromResource(Context context, int frameIndex, int width, int height) {
		int id = context.getResources().getIdentifier("frame_" + frameIndex, "raw", context.getPackageName());
		try {
			SVG svg = SVG.getFromResource(context, id);
			return new FramePictureDrawable(svg.renderToPicture(), width, height, Constants.FRAME_BORDER_TYPE[frameIndex]);
		} catch (SVGParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
