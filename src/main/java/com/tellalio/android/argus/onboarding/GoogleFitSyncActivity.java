/*
 * Onboarding screen that offers to connect Google Fit step counting or to skip it. onCreate binds
 * the views, logs an analytics event and wires two buttons: sync runs
 * handleStepCounterChange(true), which goes through checkPermissions to authorizeGoogleFitClient,
 * while skip logs the choice and moves on to CompletionSetup. A successful authorization, whether
 * through the authorize callback or an OK result in onActivityResult, broadcasts the step-counting
 * change with the googleFit flag and stores the preference through SharedPreferencesHelper. Each
 * path that starts the next screen then calls finish(), so back navigation does not return here.
 */
package com.tellalio.android.argus.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterGoogleFit;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.appevents.AppEventsLogger;

public class GoogleFitSyncActivity extends BaseCommonActivity {


    @BindView(R.id.syncGoogleFit)
    protected XMLTypefaceTextView syncGoogleFit;
    @BindView(R.id.skip)
    protected TextView skip;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    @Nullable
    @BindView(R.id.image_background)
    protected ImageView imageBackground;

    @BindView(R.id.googleFitText)
    protected XMLTypefaceTextView googleFitText;



    @Override
    protected void onCreate(@Nullable Bundle state)
    {

        super.onCreate(state);
        // Both sides are the same literal, so this test is false and setupFullscreen is skipped.
        if(!"CM".equalsIgnoreCase("CM")) {
            setupFullscreen();
        }
        setContentView(R.layout.activity_googlefit_sync);
        ButterKnife.bind(this);
        initBackArrow();

        // The logger is held in a final local so both click lambdas can log through it.
        final AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("AA_onboarding_gfit");

        // This test is true, so the bottom bar takes calories_color and the status bar gets that
        // same color for both of its arguments; the white branch is not reached.
        if("CM".equalsIgnoreCase("CM"))
        {
            Globals.changeDrawableBackground(bottomlayout, this, R.color.calories_color);
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color),ContextCompat.getColor(this, R.color.calories_color));

        }else {
            Globals.changeDrawableBackground(bottomlayout, this, R.color.white);
        }

        // Inserts the app name into the google_fit_text format string.
        googleFitText.setText(getString(R.string.google_fit_text, getString(R.string.app_name)));

        // Sync and skip log the same event name, told apart by "synch" being 1 or 0.
        syncGoogleFit.setOnClickListener(view -> {
                    handleStepCounterChange(true);
                    Bundle b = new Bundle();
                    b.putInt("synch", 1);
                    logger.logEvent("AA_onboarding_gfit_connected",b);
                }
        );
        skip.setOnClickListener(view -> {
                    Bundle b = new Bundle();
                    b.putInt("synch", 0);
                    logger.logEvent("AA_onboarding_gfit_connected",b);

                    // This test is true, so skipping opens CompletionSetup; the authentication and
                    // sign-up branches are not taken.
                    if ("CM".equalsIgnoreCase("CM")) {
                        startActivity(new Intent(GoogleFitSyncActivity.this, CompletionSetup.class));
                    } else if ("CM".equalsIgnoreCase("GB")) {
                        Intent i = new Intent(GoogleFitSyncActivity.this, AuthenticationActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        SignMeUpActivity.start(this);
                    }
                    finish();

                }
        );

        // This test is false, so no background is loaded here; imageBackground is an optional
        // binding and may be null.
        if ("CM".equalsIgnoreCase("GB")) {
            BackgroundLoader.loadOnboardingBackground(imageBackground);
        }
    }

    /**
     * With true, navigation waits on Google Fit authorization; with false, it broadcasts the
     * method change without the googleFit extra, saves the preference and leaves for the next
     * screen at once.
     */
    private void handleStepCounterChange(boolean useGoogleFit) {

        if (useGoogleFit) {
            checkPermissions(() -> authorizeGoogleFitClient());
        } else {
            sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_method_changed"));
            SharedPreferencesHelper.setUseGoogleFit(useGoogleFit);

            if ("CM".equalsIgnoreCase("CM")) {
                startActivity(new Intent(GoogleFitSyncActivity.this, CompletionSetup.class));
            } else if ("CM".equalsIgnoreCase("GB")) {
                Intent i = new Intent(GoogleFitSyncActivity.this, AuthenticationActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                SignMeUpActivity.start(this);
            }
            finish();
        }
    }

    private void checkPermissions(Runnable onSuccess) {
        // Below API 23, GET_ACCOUNTS is requested through PermissionsHandler, which runs onSuccess
        // or the failure toast; on newer versions onSuccess runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionsHandler.withContextOf(this)
                    .tryToObtain(Permission.GET_ACCOUNTS, onSuccess::run,
                            this::onGoogleFitAuthorizationFailed);
        } else {
            onSuccess.run();
        }
    }

    private void onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.settings_step_counting_google_fit_error, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any OK result enables Google Fit, saves the preference
        // and moves on to CompletionSetup, while any other result shows the error toast and stays
        // here.
        if(resultCode == Activity.RESULT_OK)
        {
            sendEnableGoogleFitBroadcast();
            SharedPreferencesHelper.setUseGoogleFit(true);

            if ("CM".equalsIgnoreCase("CM")) {
                startActivity(new Intent(GoogleFitSyncActivity.this, CompletionSetup.class));
            } else if ("CM".equalsIgnoreCase("GB")) {
                Intent i = new Intent(GoogleFitSyncActivity.this, AuthenticationActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(i);
            } else {
                SignMeUpActivity.start(this);
            }
            finish();
        }
        else
        {
            onGoogleFitAuthorizationFailed();
        }
    }

    private void authorizeGoogleFitClient() {
        // On success this shows a toast, broadcasts and saves the preference but stays on this
        // screen; on failure it shows the error toast.
        StepCounterGoogleFit.authorize(this, () -> {
            Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show();
            sendEnableGoogleFitBroadcast();
            SharedPreferencesHelper.setUseGoogleFit(true);
        }, this::onGoogleFitAuthorizationFailed);
    }

    private void sendEnableGoogleFitBroadcast() {
        // Uses the same action as the disable path, with googleFit=true marking the Google Fit
        // case.
        Intent intent = new Intent("com.tellalio.android.argus.service_step_counting_method_changed");
        intent.putExtra("googleFit", true);
        sendBroadcast(intent);
    }

    private void initBackArrow()
    {
        // The layout must contain toolbar_back_arrow as a CenteredCustomFontView, or the cast or
        // the later setText fails.
        CenteredCustomFontView toolbarBackArrow= (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);

        // The arrow is a glyph looked up by name in MaterialDesignIconMap and drawn as text.
        toolbarBackArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());

        toolbarBackArrow.setOnClickListener((v) -> {
            GoogleFitSyncActivity.this.finish();
        });

    }

}
