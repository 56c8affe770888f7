package com.tellalio.android.argus.activity;

import android.content.Context;

import com.tellalio.android.argus.onboarding.ArgusParameters;

/**
 * Start-up parameters of the calorie app; the same first-launch flag as {@link ArgusParameters}.
 */
public class CalorieMamaParameters extends ArgusParameters {

    public CalorieMamaParameters(Context context) {
        super(context);
    }
}
