/*
 * Bitmap and drawable conversions: rendering a drawable into a new bitmap, extending repeat tiling
 * to both axes of bitmap drawables that already repeat on one, and compressing a bitmap to bytes.
 */
package com.quaneza.video.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class GraphicUtils {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The bitmap takes the drawable's intrinsic size in ARGB_4444, so a drawable that reports
		// no intrinsic size (-1) makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight()));
		drawable.draw(canvas);
		return bmp;
	}

	/**
	 * Only a BitmapDrawable gets repeat tiling
	 */
	public static Drawable getRepeatDrawble(Resources resources, int resDrawble) {
		Drawable drawable = resources.getDrawable(resDrawble);
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			// A repeat on either axis is extended to both; a drawable with no repeat on either
			// axis is returned unchanged.
			if (bd.getTileModeX() == TileMode.REPEAT
					|| bd.getTileModeY() == TileMode.REPEAT) {
				bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				return bd;
			}
		}
		return drawable;
	}

	/**
	 * Only a BitmapDrawable gets repeat tiling
	 */
	public static Drawable getRepeatDrawble(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			if (bd.getTileModeX() == TileMode.REPEAT
					|| bd.getTileModeY() == TileMode.REPEAT) {
				bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				return bd;
			}
		}
		return drawable;
	}

	public static byte[] bmpToByteArray(Bitmap bitmap) {
		// PNG ignores the quality value, so 100 matters only for lossy formats passed to the
		// overload.
		return bmpToByteArray(bitmap, 100, CompressFormat.PNG);
	}

	public static byte[] bmpToByteArray(Bitmap bitmap, int quality,
			CompressFormat format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, baos);
		byte[] bytes = baos.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, so the bytes already copied out stay
			// valid.
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

}
