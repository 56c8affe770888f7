/*
 * Loads onboarding background drawables into an ImageView through the shared PicassoHttps
 * instance; the one-argument overload defaults to the blurred onboarding picture.
 */
package com.tellalio.android.argus.onboarding;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

public class BackgroundLoader {

    public static void loadOnboardingBackground(ImageView imageView){
        loadOnboardingBackground(imageView, R.drawable.gb_onboarding_bg_blurred);
    }

    /**
     * Same, with the given picture instead of the default blurred background.
     */
    public static void loadOnboardingBackground(ImageView imageView, @DrawableRes int background){
        // fit() scales the image to the ImageView's measured size, so Picasso waits for layout
        // before decoding.
        PicassoHttps.getInstance()
                .load(background)
                .fit()
                .into(imageView);
    }
}
