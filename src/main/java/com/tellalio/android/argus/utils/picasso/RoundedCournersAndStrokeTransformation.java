/*
 * Picasso transformation that paints the image through a clamped shader into a new same-size
 * ARGB_8888 bitmap clipped to a rounded rectangle, then strokes an outline along that edge. Pixel
 * sizes come from the display density at construction, and the source bitmap is recycled after
 * drawing.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of an image (radius in dp) and outlines it with a thin light-grey stroke.
 */
public class RoundedCournersAndStrokeTransformation implements Transformation {

    private static final int STROKE_COLOR = Color.argb(40, 0, 0, 0);

    private final float mRadiusPx;
    private final float mStrokePx;
    private final float mRadiusDp;

    public RoundedCournersAndStrokeTransformation(float radiusDp, Context context) {
        // Without a context, sizes use a density of 1, so dp equal px.
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        mRadiusDp = radiusDp;
        mRadiusPx = radiusDp * density;
        // Half a dp but at least one pixel: density 3 gives 1.5 px, density 1 gives 1 px.
        mStrokePx = Math.max(1f, density / 2f);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(bounds, mRadiusPx, mRadiusPx, imagePaint);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(mStrokePx);
        strokePaint.setColor(STROKE_COLOR);
        float inset = mStrokePx / 2f;
        // A stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the bitmap; a 1.5 px stroke insets 0.75 px.
        bounds.inset(inset, inset);
        canvas.drawRoundRect(bounds, mRadiusPx, mRadiusPx, strokePaint);

        if (source != result) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso tells cached results apart by this key; it holds only the dp radius, so equal
        // radii share an entry.
        return "roundedAndStroke(radius=" + mRadiusDp + "dp)";
    }
}
