package com.tellalio.android.argus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a smaller JPEG copy of a photo. */
public class ImageResizer {

    private static final String LOG_TAG = "ImageResizer";
    private static final int JPEG_QUALITY = 90;

    /** How the photo is fitted to the asked size. */
    public enum ScaleType {
        /** Scaled to fit inside the size, keeping its proportions. */
        RESIZE,
        /** Scaled to cover the size, keeping its proportions, then center-cropped to it exactly. */
        RESIZE_AND_CROP
    }

    /**
     * Reads the source image, scales it to the width and height as the scale type says (upright
     * first when respectExifOrientation is set) and writes it to the target as JPEG. False when
     * the source cannot be read or the target written.
     */
    public boolean resizeBitmapFile(File source, File target, int width, int height, ScaleType scaleType,
                                    boolean respectExifOrientation) {
        if (source == null || target == null || width <= 0 || height <= 0) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return false;
        }
        if (respectExifOrientation) {
            bitmap = rotate(bitmap, exifRotation(source));
        }
        Bitmap scaled = scale(bitmap, width, height, scaleType);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not write " + target, e);
            return false;
        } finally {
            FileUtils.quietCloseStream(out);
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
    }

    /** The largest power of two that keeps the decoded image at least as big as asked. */
    private static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
        int sample = 1;
        while (sourceWidth / (sample * 2) >= width && sourceHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static int exifRotation(File source) {
        try {
            ExifInterface exif = new ExifInterface(source.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height, ScaleType scaleType) {
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        if (scaleType == ScaleType.RESIZE_AND_CROP) {
            float scale = Math.max(scaleX, scaleY);
            int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
            int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            Bitmap cropped = Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2,
                    width, height);
            if (cropped != scaled && scaled != bitmap) {
                scaled.recycle();
            }
            return cropped;
        }
        float scale = Math.min(1f, Math.min(scaleX, scaleY));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
