/*
 * Decodes images at reduced size and builds derived images. Both getSampleImage forms first decode
 * only the bounds, then pick a power-of-two sample size with sampleSize, then decode for real. The
 * stream form buffers the whole stream through readStream first, because it has to be decoded
 * twice. The other helpers test for nine-patch data and paint a drawable into a circular bitmap
 * with a ring.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quaneza.video.util.GraphicUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

    private static int sampleSize(BitmapFactory.Options o, int reqWidth, int reqHeight) {
        // Keeps doubling while another halving would still leave both sides at least the requested
        // size. Example: a 4000x3000 image with 1000x700 requested gives 2000x1500 at 2 and
        // 1000x750 at 4; 8 would give 500 wide, so the result is 4. A zero or negative request
        // keeps 1, which means full size.
        int size = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (o.outWidth / (size * 2) >= reqWidth && o.outHeight / (size * 2) >= reqHeight) {
                size *= 2;
            }
        }
        return size;
    }

    /** The image at path, scaled down by a power of two as far as it stays at least req size. */
    public static Bitmap getSampleImage(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; the flag has to be cleared before
        // the second decode or no bitmap would come back.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = sampleSize(o, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap getSampleImage(InputStream in, int reqWidth, int reqHeight) {
        try {
            // Any read or decode exception yields null; the stream is not closed here, so the
            // caller keeps ownership of it.
            byte[] data = readStream(in);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            o.inJustDecodeBounds = false;
            o.inSampleSize = sampleSize(o, reqWidth, reqHeight);
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNinePatchBitmap(Bitmap bitmap) {
        return bitmap != null && bitmap.getNinePatchChunk() != null
                && NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk());
    }

    public static byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 8 KB chunks until read returns -1, holding the whole content in memory.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The drawable cut to a circle, with a thin white border. */
    public static Drawable createRoundImageWithBorder(Context context, Drawable drawable) {
        Bitmap src = drawable == null ? null : GraphicUtils.drawableToBitmap(drawable);
        // A null drawable is returned as null, and a drawable that converts to no bitmap is
        // returned uncut.
        if (src == null) {
            return drawable;
        }
        // The square side is the shorter edge, and the clamped shader is anchored at the origin,
        // so a wide image shows its left part. Example: 320x200 gives size 200, border 6.25 (at
        // least 1 px), fill radius 93.75, and a ring centred at radius 96.875 that reaches the
        // edge.
        int size = Math.min(src.getWidth(), src.getHeight());
        float border = Math.max(1, size / 32f);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r - border, paint);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(border);
        stroke.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r - border / 2, stroke);
        return new BitmapDrawable(context.getResources(), out);
    }
}
