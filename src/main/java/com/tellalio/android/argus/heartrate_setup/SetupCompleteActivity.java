/*
 * Shows the onboarding screen that follows heart-rate setup and moves the user on when the next
 * button is pressed. onCreate reads the remaining onboarding screen list from the launch extras
 * and swaps in other zone and age/gender texts when the stored gender or birth date is empty. It
 * also sets the icons and the status bar and wires up the buttons. With a screen list, the next
 * button continues that chain; without one, it logs an event and opens MeasurementActivity.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;

public class SetupCompleteActivity extends OnBoardingBaseActivity {
    public static final String TAG = SetupCompleteActivity.class.getSimpleName();

    /**
     * Same launcher pattern as MeasurementActivity.start: asserts the context, ORs each flag into
     * an explicit intent and starts it.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);

        Intent activity = new Intent(context, SetupCompleteActivity.class);

        for (Integer flag : flags) {
            activity.addFlags(flag);
        }
        context.startActivity(activity);
    }

    @BindView(R.id.fragment_icon)
    protected CenteredCustomFontView bulbIcon;
    @BindView(R.id.premiumText)
    protected TextView premiumText;
    @BindView(R.id.insightsText)
    protected TextView insightText;
    @BindView(R.id.heartzoneText)
    protected TextView heartzoneText;
    @BindView(R.id.agegenderText)
    protected TextView agegenderText;
    @BindView(R.id.nextBtnView)
    protected RelativeLayout nextBtnView;

    private ArrayList<String> onBoardingViews;
    private IHRPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hr_setup_complete_without_age_gender);
        ButterKnife.bind(this);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }

        UiUtils.changeDrawableBackground(nextBtnView, this, R.color.buttonColor);

        prefs = new IHRPreferencesImpl();
        // If either stored value is empty, both texts switch to heart_rate_zone_text and
        // age_gender_text; only when both values are non-empty do the layout's own texts stay.
        if (prefs.getGenderValue().equalsIgnoreCase("") ||
                prefs.getDateOfBirthValue().equalsIgnoreCase("")) {
            heartzoneText.setText(R.string.heart_rate_zone_text);
            agegenderText.setText(R.string.age_gender_text);
        }

        initBackArrow();

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);

        bulbIcon.setText(ArgusIconMap.getInstance().get("highlights"));

        // finish() runs on both branches, so this screen leaves the back stack whichever way the
        // user continues.
        nextBtnView.setOnClickListener(v -> {
            if (onBoardingViews != null) {
                moveToNextIntent(TAG, onBoardingViews);
            } else {
                CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
                cleverTapEventsLogger.logOnBoardingEvents("Onboarding - Open Measure Screen");
                MeasurementActivity.start(SetupCompleteActivity.this);
            }
            finish();
        });
    }

    /**
     * Sets the arrow glyph from the Material icon map. Pressing the arrow clears the stored
     * gender, so the next time this screen is created the empty-gender check shows the other
     * texts, and then the screen closes.
     */
    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(v -> {
            prefs.setGenderValue("");
            finish();
        });
    }
}
