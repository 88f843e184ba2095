package com.cyratix.utils.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LoadImage {

	/**
	 * Decodes a drawable or raw resource (raw ids of PNG files work too). Returns null when the
	 * resource cannot be read or decoded.
	 */
	public static Bitmap loadImage(Resources res, int resId) {
		if (res == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = res.openRawResource(resId);
			// decodeStream returns null for data it cannot decode.
			return BitmapFactory.decodeStream(in);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after a failed decode too.
			closeQuietly(in);
		}
	}

	/**
	 * Decodes an image file. Returns null when the path is null, the file is missing or it cannot
	 * be decoded.
	 */
	public static Bitmap loadImage(String path) {
		// isFile also rejects directories, not only missing paths.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** Decodes an image from the app's assets. Returns null when it cannot be opened. */
	public static Bitmap loadImageFromAssetFile(Context context, String assetPath) {
		if (context == null || assetPath == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// A missing asset gives null, with no stack trace.
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/** Returns a filtered copy scaled to w by h, or null for a null bitmap. */
	public static Bitmap ScaleBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		// true turns on filtering for smoother scaling.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap ScaleBitmap(Resources res, int resId, int w, int h) {
		// A resource that fails to load gives null here, not an exception.
		return ScaleBitmap(loadImage(res, resId), w, h);
	}

	/**
	 * A failed close is ignored; the bitmap is already decoded by then.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
