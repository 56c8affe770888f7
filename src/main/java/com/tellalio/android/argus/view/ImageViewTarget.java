package com.tellalio.android.argus.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that shows the loaded bitmap in an ImageView. The target keeps a strong
 * reference to the view, so the caller keeps the target (as a field or the view's tag) while a
 * load runs, since Picasso only holds targets weakly.
 *
 * fadeIn: the new bitmap fades in over a short time.
 * hideWhileLoading: the view is invisible between the start of a load and its result.
 */
public class ImageViewTarget implements Target {

    private static final long FADE_DURATION_MS = 200;

    private final ImageView imageView;
    private final boolean fadeIn;
    private final boolean hideWhileLoading;

    public ImageViewTarget(ImageView imageView) {
        this(imageView, false, false);
    }

    public ImageViewTarget(ImageView imageView, boolean fadeIn, boolean hideWhileLoading) {
        this.imageView = imageView;
        this.fadeIn = fadeIn;
        this.hideWhileLoading = hideWhileLoading;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        // Images from memory are shown at once; only slower loads fade in.
        if (fadeIn && from != Picasso.LoadedFrom.MEMORY) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(FADE_DURATION_MS).start();
        } else {
            imageView.setAlpha(1f);
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        }
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            imageView.setImageDrawable(placeHolderDrawable);
        }
        if (hideWhileLoading) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
