/*
 * Inflates the layout and wires every click handler once in onCreate, keeping no other state. The
 * close button finishes the activity. Each other row starts its setup screen from this activity:
 * Google Fit through its companion starter, the glucose meter through a deep link, and the scale
 * through its own starter.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity;
import com.tellalio.android.argus.scale.setup.ScaleSetupActivity;

/**
 * The devices and apps the app connects to: Google Fit, the Bluetooth glucose meter and the scale;
 * each row opens its setup.
 */
public class DevicesAndApplicationsActivity extends BaseCommonActivity {
    /**
     * Passed to the Google Fit screen as the name of the screen it was opened from.
     */
    private static final String SCREEN_FROM_NAME = "Devices and Apps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_devices_and_applications);
        findViewById(R.id.devices_and_applications_close).setOnClickListener(v -> finish());
        findViewById(R.id.devices_and_applications_google_fit).setOnClickListener(v ->
                GoogleFitIntegrationActivity.Companion.start(this, SCREEN_FROM_NAME));
        // The glucose meter's setup is reached by handing a deep-link URI to ParseDeepLinkActivity
        // rather than by naming an activity class.
        findViewById(R.id.devices_and_applications_glucose_meter).setOnClickListener(v ->
                ParseDeepLinkActivity.launchDeepLinkActivity(this, DeepLinkUtils.URI_AZAMATRIX_SETUP));
        findViewById(R.id.devices_and_applications_scale).setOnClickListener(v -> ScaleSetupActivity.start(this));
    }
}
