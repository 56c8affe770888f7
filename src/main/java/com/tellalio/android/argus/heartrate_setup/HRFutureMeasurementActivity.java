/*
 * Last onboarding screen, with a single button. With an onboarding list it advances through
 * moveToNextIntent. Without one it marks onboarding done in IHRPreferences and opens MainActivity
 * as the root of a new task. On both paths it logs "Onboarding - End" and finishes itself.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.tellalio.android.caloriesbuddy.R;

import java.util.ArrayList;

public class HRFutureMeasurementActivity extends OnBoardingBaseActivity {
    /**
     * Public simple class name, passed to moveToNextIntent as this screen's tag.
     */
    public static final String TAG = HRFutureMeasurementActivity.class.getSimpleName();

    @BindView(R.id.nextbtn)
    protected XMLTypefaceTextView nextBtn;
    /**
     * The id comes from the argus R class, while the file's imported R, used for nextbtn, is the
     * caloriesbuddy one.
     */
    @BindView(com.tellalio.android.argus.R.id.nextBtnView)
    protected RelativeLayout nextBtnView;
    private ArrayList<String> onBoardingViews;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tellalio.android.argus.R.layout.activity_hr_setup_future_measurement);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // Same unchecked cast as the other onboarding screens; a null result selects the
            // MainActivity path.
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }


        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        UiUtils.changeDrawableBackground(nextBtnView, this, com.tellalio.android.argus.R.color.buttonColor);
        // The listener is on the container layout, not on nextBtn.
        nextBtnView.setOnClickListener(view -> {

            if(onBoardingViews != null){
                moveToNextIntent(TAG, onBoardingViews);
            }else {
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so MainActivity becomes its
                // root and Back does not return to the onboarding screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                IHRPreferences preferences = new IHRPreferencesImpl();
                // The onboarding flag is written only on this path, before MainActivity starts.
                preferences.setOnboarding(true);
                startActivity(intent);
            }
            // Logged after either navigation branch, just before this screen finishes.
            CleverTapEventsLogger logger = new CleverTapEventsLogger();
            logger.logOnBoardingEvents("Onboarding - End");
            finish();
        });
    }
}
