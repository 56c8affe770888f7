// A stand-in for ChatKit (com.stfalcon.chatkit), which is not served: the members the app uses.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image url into a view; the app supplies it (e.g. with Picasso). */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
