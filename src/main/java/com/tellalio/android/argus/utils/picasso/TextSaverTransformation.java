package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.squareup.picasso.Transformation;

/**
 * Pads an image to a 4:3 frame (filled with the color of its top-left pixel) so that a following
 * center crop to 4:3 cuts nothing off, e.g. text written near its edges.
 */
public class TextSaverTransformation implements Transformation {

    private static final float ASPECT = 4f / 3f;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width == 0 || height == 0) {
            return source;
        }
        float aspect = (float) width / height;
        int targetWidth = width;
        int targetHeight = height;
        if (aspect > ASPECT) {
            targetHeight = Math.round(width / ASPECT);
        } else if (aspect < ASPECT) {
            targetWidth = Math.round(height * ASPECT);
        }
        if (targetWidth == width && targetHeight == height) {
            return source;
        }
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, config);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(source.getPixel(0, 0));
        canvas.drawBitmap(source, (targetWidth - width) / 2f, (targetHeight - height) / 2f, null);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "textSaver(4:3)";
    }
}
