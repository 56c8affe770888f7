/*
 * Welcome screen of the heart-rate setup flow: it shows its layout, sets the status bar colors,
 * marks the first launch as seen in InstantHeartRateParameters, and opens DOBSetUpActivity when
 * the start view is tapped.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.tellalio.android.instantheartrate.InstantHeartRateParameters;

public class IHRWelcomeScreen extends AppCompatActivity {

    @BindView(R.id.start_measurement) XMLTypefaceTextView startMeasurement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihr_welcome_screen);

        // Binding must come after setContentView, because the views it looks up only exist once
        // the layout is inflated; otherwise startMeasurement stays null.
        ButterKnife.bind(this);

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);

        InstantHeartRateParameters parameters = new InstantHeartRateParameters(this);
        // The flag is cleared as soon as this screen is created, and it is written only when it is
        // still set.
        if (parameters.isFirstLaunch()) {
            parameters.setIsFirstLaunch(false);
        }

        startMeasurement.setOnClickListener(view -> DOBSetUpActivity.start(IHRWelcomeScreen.this));
    }
}
