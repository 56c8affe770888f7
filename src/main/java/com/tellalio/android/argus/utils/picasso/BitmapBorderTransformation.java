/*
 * Draws the source through a clamped BitmapShader onto a new ARGB_8888 bitmap of the same size.
 * The shape is a rounded rectangle inset by the margin on every side, so the margin stays
 * transparent.
 */
package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Rounds the corners of an image (radius in pixels) inside a transparent margin (pixels). */
public class BitmapBorderTransformation implements Transformation {

    private final int mRadius;
    private final int mMargin;

    public BitmapBorderTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin, source.getHeight() - mMargin),
                mRadius, mRadius, paint);
        // Picasso expects a transformation to recycle its input when it returns a new bitmap; the
        // check keeps the returned bitmap from being recycled.
        if (source != result) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key names both parameters, so Picasso caches each radius and margin pair separately.
        return "rounded(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
