/*
 * Shrinks the image to a quarter of each side, blurs the pixel array with alternating horizontal
 * and vertical box passes, then scales it back to the source size. Three box-blur passes
 * approximate a Gaussian blur.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs an image (a downscale, three box-blur passes, then scale back), for backgrounds behind
 * text.
 */
public class BlurTransformation implements Transformation {

    private static final int RADIUS = 8;
    private static final int DOWNSCALE = 4;

    public BlurTransformation(Context context) {
        // the blur is computed on the bitmap itself; no context state is needed
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Taking the max with 1 keeps a source narrower than 4 pixels, e.g. 3 wide, from giving a
        // zero-width bitmap.
        int width = Math.max(1, source.getWidth() / DOWNSCALE);
        int height = Math.max(1, source.getHeight() / DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // The radius applies to the downscaled image: 8 / 4 + 1 = 3, so each pixel averages up
            // to 7 values per line. The horizontal pass writes into buffer and the vertical pass
            // writes back into pixels, so pixels holds the result after each pair.
            boxBlur(pixels, buffer, width, height, RADIUS / DOWNSCALE + 1, true);
            boxBlur(buffer, pixels, width, height, RADIUS / DOWNSCALE + 1, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
        if (small != source) {
            small.recycle();
        }
        if (blurred != result) {
            blurred.recycle();
        }
        // The source is recycled only when a new bitmap is returned, as Picasso expects.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /** One pass of a box blur along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the line ends, so edge pixels average fewer values and
                // count divides by the number actually taken.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int index = horizontal ? line * width + k : k * width + line;
                    int color = src[index];
                    a += (color >>> 24) & 0xFF;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                dst[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    @Override
    public String key() {
        // The key holds only the fixed radius, so every instance shares one cache entry per image.
        return "blur(" + RADIUS + ")";
    }
}
