package com.tellalio.android.argus.onboarding;

import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

public class BackgroundLoader {

    /**
     * imageView must be non-null; fit() delays loading until the view has been measured.
     */
    public static void loadOnboardingBackground(ImageView imageView){
        PicassoHttps.getInstance()
                .load(R.drawable.gb_onboarding_bg_blurred)
                .fit()
                .into(imageView);
    }
}
