/*
 * Lets the user pick a gender during onboarding, saves it as "Male" or "Female" in IHRPreferences,
 * logs an AppEventsLogger event and moves on. onCreate reads an optional ordered list of
 * onboarding screen names from the intent. It shows or hides Skip according to a map from AZB, and
 * wires Next and Skip. onResume clears any highlight and attaches the tap handlers that call
 * viewSelection. viewSelection colours the choice, stores it, logs it and advances at once. Every
 * exit has the same two branches: moveToNextIntent with the list when one was passed, otherwise
 * SetupCompleteActivity.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class GenderSetUpActivity extends OnBoardingBaseActivity {
    /**
     * Simple class name, handed to moveToNextIntent together with the screen list on every exit
     * from this screen.
     */
    private static String LOG_TAG = GenderSetUpActivity.class.getSimpleName();

    @BindView(R.id.boyText)
    protected TextView boyText;
    @BindView(R.id.girlText)
    protected TextView girlText;
    @BindView(R.id.girlView)
    protected CenteredCustomFontView girlImage;
    @BindView(R.id.boyView)
    protected CenteredCustomFontView boyImage;
    @BindView(R.id.girlFrame)
    protected FrameLayout girlFrame;
    @BindView(R.id.boyFrame)
    protected FrameLayout boyFrame;
    /**
     * Bound through the com.tellalio.android.caloriesbuddy resource class rather than this
     * module's R, as is skipBtn; the binding class looks both up the same way.
     */
    @BindView(com.tellalio.android.caloriesbuddy.R.id.nextbtn)
    protected XMLTypefaceTextView nextBtn;
    @BindView(R.id.nextBtnView)
    protected LinearLayout nextBtnView;
    @BindView(com.tellalio.android.caloriesbuddy.R.id.skip)
    protected TextView skipBtn;

    private boolean isClicked; //Prevents handling the skip click and logging its event more than once.
    /**
     * Captured once in onCreate; onResume and viewSelection recolour these same Drawable objects
     * in place, which is what changes the frames on screen.
     */
    private Drawable girlFrameBackground, boyFrameBackground;

    /**
     * Event name shared by a selection and a skip; its "Gender" parameter holds "Male", "Female"
     * or "Skip".
     */
    private static final String AA_ONBOARDING_GENDER = "AA_Onboarding - Gender";
    private static final String GENDER = "Gender";
    private static final String SKIP = "Skip";
    private static final String SKIP_GENDER = "SkipGender";
    private static final String MALE = "Male";
    /**
     * Besides being a stored value, this is the substring viewSelection searches the tapped label
     * for to decide the gender.
     */
    private static final String  FEMALE = "Female";
    private AppEventsLogger mEventsLogger;
    private IHRPreferences prefs;
    /**
     * Ordered onboarding screen names from the launching intent; stays null when the intent has no
     * extras or lacks the key, and then every exit goes to SetupCompleteActivity.
     */
    private ArrayList<String> onBoardingViews;

    /**
     * Adds each given flag to the intent in turn; called with no flags it starts a plain intent.
     * The context must be non-null, which the assert enforces.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);
        Intent intent = new Intent(context, GenderSetUpActivity.class);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_setup);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // Unchecked cast of the extra; Bundle.get returns null for a missing key, so the list
            // can still be null here.
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }

        UiUtils.changeDrawableBackground(nextBtnView, this, R.color.buttonColor);

        mEventsLogger = AppEventsLogger.newLogger(this);
        prefs = new IHRPreferencesImpl();
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        initBackArrow();

        // Only the "onboarding-age-gender-skip" entry of this map is read; if the map or that
        // entry is missing, the skip button keeps the visibility set in the layout.
        HashMap<String, Object> skipOnboarding = AZB.getOnBoardingSkip();

        girlFrameBackground = girlFrame.getBackground();
        boyFrameBackground = boyFrame.getBackground();

        if (skipOnboarding != null && skipOnboarding.containsKey("onboarding-age-gender-skip")){
            HashMap<String, Object> onboardingGenderDict = (HashMap<String, Object>) skipOnboarding.get("onboarding-age-gender-skip");
            // A missing "SkipGender" counts as "0". The value is stringified and compared to "1"
            // ignoring case, so a stored 1 or "1" shows Skip and any other value hides it.
            String showSkip = onboardingGenderDict.containsKey("SkipGender") ? onboardingGenderDict.get("SkipGender").toString() : "0";

            if (showSkip.equalsIgnoreCase("1")) {
                skipBtn.setVisibility(View.VISIBLE);
            } else {
                skipBtn.setVisibility(View.GONE);
            }
        }
        girlImage.setText(ArgusIconMap.getInstance().get("argus-fb-girl"));
        boyImage.setText(ArgusIconMap.getInstance().get("argus_boy"));

        // Next advances only when a gender is already stored; an empty string, which is also what
        // Skip writes, shows the select-gender toast instead.
        nextBtn.setOnClickListener(v ->{
            if(!prefs.getGenderValue().equalsIgnoreCase("")) {
                if(onBoardingViews != null){
                    moveToNextIntent(LOG_TAG, onBoardingViews);
                }else {
                    SetupCompleteActivity.start(this);
                }
            }
            else
                Toast.makeText(this, R.string.select_gender_msg, Toast.LENGTH_LONG).show();
        });
        // Skip stores an empty gender, logs "Skip" and advances; the isClicked guard turns further
        // taps into no-ops until onResume clears it.
        skipBtn.setOnClickListener(view -> {
            if (!isClicked){
                prefs.setGenderValue("");
                Bundle skipEvent = new Bundle();
                skipEvent.putString(GENDER, SKIP);
                mEventsLogger.logEvent(AA_ONBOARDING_GENDER,skipEvent);
                if(onBoardingViews != null){
                    moveToNextIntent(LOG_TAG, onBoardingViews);
                }else {
                    SetupCompleteActivity.start(this);
                }
                // Set after navigation starts so a second quick tap neither logs nor launches
                // again; onResume resets it so Skip works when the user comes back.
                isClicked = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen becomes visible both frames go transparent and both labels grey, so
        // no earlier choice is shown, though the stored preference keeps it.
        isClicked = false;
        ((GradientDrawable) girlFrameBackground).setColor(ContextCompat.getColor(this, android.R.color.transparent));
        ((GradientDrawable) boyFrameBackground).setColor(ContextCompat.getColor(this, android.R.color.transparent));

        boyText.setTextColor(ContextCompat.getColor(this, R.color.grey_ihr_color));
        girlText.setTextColor(ContextCompat.getColor(this, R.color.grey_ihr_color));
        // A frame and its icon both select the same gender. The selected background and label come
        // first and the other pair second.
        girlFrame.setOnClickListener(v -> viewSelection(girlFrameBackground, boyFrameBackground, girlText, boyText));
        boyFrame.setOnClickListener(v -> viewSelection(boyFrameBackground, girlFrameBackground, boyText, girlText));
        girlImage.setOnClickListener(v -> viewSelection(girlFrameBackground, boyFrameBackground, girlText, boyText));
        boyImage.setOnClickListener(v -> viewSelection(boyFrameBackground, girlFrameBackground, boyText, girlText));
    }

    //Initialize the back arrow
    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(view -> finish());
    }

    /**
     * Fills the selected background with bluebar and clears the other to transparent; a background
     * that is not a GradientDrawable is left as it is. The selected label turns white and the
     * other grey. Then the gender is stored and logged, and the screen advances without a Next
     * tap.
     */
    private void viewSelection (Drawable selectedDrawable, Drawable nonSelectedDrawable, TextView selectedFrame, TextView nonSelectedFrame) {
        if (selectedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) selectedDrawable).setColor(ContextCompat.getColor(this,R.color.bluebar));
        }
        if (nonSelectedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) nonSelectedDrawable).setColor(ContextCompat.getColor(this,android.R.color.transparent));
        }
        selectedFrame.setTextColor(ContextCompat.getColor(this,R.color.white));
        nonSelectedFrame.setTextColor(ContextCompat.getColor(this, R.color.grey_ihr_color));

        Bundle genderEvent= new Bundle();
        // "Female" must be tested because "Female" itself contains "Male": a label "Female" stores
        // Female, and any label without that substring, such as "Male", stores Male.
        if (selectedFrame.getText().toString().contains(FEMALE)) {
            genderEvent.putString(GENDER,FEMALE);
            prefs.setGenderValue(FEMALE);
        }else {
            genderEvent.putString(GENDER,MALE);
            prefs.setGenderValue(MALE);
        }
        mEventsLogger.logEvent(AA_ONBOARDING_GENDER, genderEvent);

        // The same advance branch as Next and Skip, so a tap on a gender leaves this screen right
        // away.
        if(onBoardingViews != null){
            moveToNextIntent(LOG_TAG, onBoardingViews);
        }else {
            SetupCompleteActivity.start(this);
        }
    }
}
