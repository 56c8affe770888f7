/*
 * Goal-selection onboarding screen. Its three goal layouts forward taps to a DefineGoalsPresenter,
 * which logs the choice and calls back into showActualWeightSetupView or showLevelsSetupView to
 * open the next screen. onCreate sets the layout, binds views and then builds the presenter,
 * because the click lambdas read the presenter field when they run. The cross icon closes the
 * screen, and completeLater finishes it and opens the main menu. onDestroy makes the presenter
 * drop its references to this activity.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

public class DefineGoalActivity extends BaseOnboardingActivity implements DefineGoalsContract.View {
    @BindView(R.id.completeLater)
    protected TextView completeLater;
    @BindView(R.id.loseWeightLayout)
    protected LinearLayout loseWeight;
    @BindView(R.id.buildMuscleLayout)
    protected LinearLayout buildMuscle;
    @BindView(R.id.beActiveLayout)
    protected LinearLayout beActive;
    private DefineGoalsContract.Presenter presenter;

    /**
     * Convenience launcher; the caller's context starts the activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DefineGoalActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_define_goals);

        // Binding must follow setContentView, because ButterKnife searches the window's decor view
        // and every @BindView field stays null before this.
        ButterKnife.bind(this);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // The activity is passed twice, once as the Context and once as the contract view that
        // receives navigation callbacks.
        presenter = new DefineGoalsPresenter(this, this, logger);

        UiUtils.changeDrawableBackground(loseWeight, this, R.color.calories_color);
        UiUtils.changeDrawableBackground(buildMuscle, this, R.color.darker_blue);
        UiUtils.changeDrawableBackground(beActive, this, R.color.white);

        int calories_color = ContextCompat.getColor(this, R.color.calories_color);
        ColorUtils.setStatusBarColor(this, calories_color, calories_color);

        // Hidden on this screen, but it keeps a click listener and getNextButton still returns it.
        completeLater.setVisibility(View.GONE);
        // Set the cross icon; tapping it closes the screen.
        CenteredCustomFontView crossView = findViewById(R.id.cross);
        crossView.setText(ArgusIconMap.getInstance().get("close"));
        crossView.setOnClickListener(view -> finish());

        // The goal screen closes first and then the main menu opens.
        completeLater.setOnClickListener(view -> {
            finish();
            MainActivity.start(this);
        });

        // Set the Argus logo text.
        CenteredCustomFontView argusLogoView = findViewById(R.id.argus_logo);
        argusLogoView.setText(ArgusIconMap.getInstance().get("argus_logo"));

        loseWeight.setOnClickListener((view) -> presenter.loseWeightClick());

        buildMuscle.setOnClickListener((view) -> presenter.buildMuscleClick());

        beActive.setOnClickListener((view) -> presenter.beActiveClick());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the presenter's view is null, so no goal click may be handled later.
        presenter.onDestroy();
    }

    @Override
    public View getNextButton() {
        // completeLater stands in as this screen's "next" button for the onboarding base class.
        return completeLater;
    }

    @Override
    public void showActualWeightSetupView() {
        ActualWeightSetup.start(this);
    }

    @Override
    public void showLevelsSetupView() {
        LevelsSetup.start(this);
    }

}
