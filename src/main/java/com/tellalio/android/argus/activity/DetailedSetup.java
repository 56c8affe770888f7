/*
 * A setup screen that loads a user profile and then shows the user's weight goal and editable
 * height, gender and birthday rows. onCreate asks UserProfileRetriever to fetch the profile from
 * four sources: saved state, intent, logged and not logged. The result comes back through
 * onRetrieved. onRetrieved2 then stores the profile, builds the goal sentence and adds the setting
 * rows to the settings fragment. Option edits are passed to SettingsHelper, and the profile is
 * then saved as the logged profile. The Next button opens LevelsSetup, and its result code 10001
 * is passed back up as this screen closes.
 */
package com.tellalio.android.argus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DetailedSetup extends AppCompatActivity implements
        OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = DetailedSetup.class.getSimpleName();
    private SettingsHelper mSettingsHelper;
    private UserProfileRetriever mUserProfileRetriever;
    private UserProfile mUserProfile;
    private SharedPreferences mSharedPreferences;
    /**
     * Preference key under which onPause stores this activity's class name.
     */
    private static String LAST_ACTIVITY = "lastActivity";

    @BindView(R.id.nextbtn)
    protected Button next;

    public UnitsType mUnitsType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.CaloriesMama);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_detail_setup);
        ButterKnife.bind(this);
        initBackArrow();
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.system_bar_color), ContextCompat.getColor(this, R.color.system_bar_color));
        mSettingsHelper = new SettingsHelper(DetailedSetup.this);

        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        // The saved-state and intent sources use the same key. mUserProfile stays null until
        // onRetrieved is called back.
        mUserProfileRetriever.retrieve(UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"), UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"), UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        // The matching clearDialog call is made in onRetrieved2 once the profile has arrived.
        new DialogUtils(DetailedSetup.this).showDialog(this);
        // This preferences file supplies the goal weight and weekly rate read in onRetrieved2 and
        // getDateValue, and it also receives the last-activity entry.
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);

        // Started for a result with request code 0, so LevelsSetup's result code reaches
        // onActivityResult.
        next.setOnClickListener(view -> {
            Intent intent = new Intent(DetailedSetup.this, LevelsSetup.class);
            startActivityForResult(intent, 0);
        });

    }

    private void initBackArrow() {
        CenteredCustomFontView arrow = findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        arrow.setOnClickListener(view -> finish());

    }

    @Override
    public void finish() {
        super.finish();
        // Closing uses the same fade pair that onCreate applies when opening.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // Routing back through finish gives the back key the fade transition as well.
        finish();
    }

    /**
     * Returns the English ordinal suffix for the day of the month, read in the calendar's default
     * time zone. 11 to 13 give "th"; otherwise the last digit decides, so 21 gives "st", 22 "nd",
     * 23 "rd" and 24 "th".
     */
    private String suffixForDayInDate(Date d)
    {
        Calendar bCal = new GregorianCalendar();
        bCal.setTime(d);
        int day = bCal.get(Calendar.DAY_OF_MONTH);
        if (day>=11 && day <=13)
            return "th";
        else if (day % 10 == 1)
            return "st";
        else if (day % 10 == 2)
            return "nd";
        else if (day % 10 == 3)
            return "rd";
        else
            return "th";
    }

    @Override
    protected void onDestroy() {
        // Detaches the fragment's listener so it no longer calls back into this activity.
        setOnOptionValueChangeListenerToFragments(null);
        mUserProfileRetriever = null;
        mSettingsHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set on every resume, which restores it after onDestroy has cleared it on
        // a recreated activity.
        setOnOptionValueChangeListenerToFragments(this);
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(int optionFragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        OptionsFragment optionsFragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(optionFragmentId);
        // If the layout holds no fragment with that id, nothing is attached.
        if (optionsFragment != null) {
            optionsFragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_detail, listener);
    }

    /**
     * Each setLayoutPlacement call follows its matching add, so the container it looks up must
     * already exist; setLayoutPlacement calls methods on the result of findViewById without a null
     * check. This runs from onRetrieved2, after the helper has been given the profile.
     */
    private void populateValues() {
        SettingsFragment setupDetail = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
        if (setupDetail != null) {
            int heightValue = getResources().getDimensionPixelOffset(R.dimen.calorie_cell_height);
            mSettingsHelper.addHeight(setupDetail);
            setLayoutPlacement(R.id.options_container_id, heightValue);
            mSettingsHelper.addGender(setupDetail);
            setLayoutPlacement(R.id.option_radio_container_id, heightValue);
            mSettingsHelper.addBirthDay(setupDetail);
            setLayoutPlacement(R.id.option_datetime_container_id, heightValue);
        }

    }
    private void setLayoutPlacement(int id, int heightValue){
        View view = findViewById(id);
        // Replaces the row's layout params with LinearLayout params: full width and the fixed cell
        // height.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightValue));
        // Horizontal padding only, the same on both sides; top and bottom are 0.
        view.setPadding(getResources().getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen), 0, getResources().getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen), 0);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // The helper applies the change first. A height change then recalculates stride length,
        // and every change saves the profile as the logged one.
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);
        switch (optionId) {
            case SettingsHelper.OPTION_ID_PERSONAL_HEIGHT:
                updateStrideLengths();
                break;
        }
        UserProfileManager.setLoggedUserProfile(mUserProfile);

    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri);
    }

    private void updateStrideLengths() {
        SettingsFragment strideLength = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
        if (strideLength != null) {
            mSettingsHelper.updateStridesLength(strideLength);
        }
    }

    /**
     * Called only through onRetrieved, and only while the activity is not gone or finishing.
     */
    public void onRetrieved2(@NonNull UserProfile profile) {

        mUserProfile = profile;
        mSettingsHelper.setUserProfile(mUserProfile);
        TextView goalplan = findViewById(R.id.goalPlan);

        NumberFormatUtils mFormat = NumberFormatUtils.newInstance();
        mFormat.setMaximumFractionDigits(1);
        Float userWeight = (float) mUserProfile.getWeightOrDefault();
        // The goal is stored in kilograms, and 0 is returned when no goal is saved.
        Float goalWeightKG = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0f);
        // The goal line is hidden only when the goal and current weight compare exactly equal. Its
        // text is still filled in below.
        if(Float.compare(goalWeightKG, userWeight)==0){
            goalplan.setVisibility(View.GONE);
        }
        TextView goalPlanDetail = findViewById(R.id.goalPlanDetail);

        goalPlanDetail.setText(String.format(getString(R.string.calories_provide_info), getString(R.string.app_name)));

        String weightText = String.format(getString(R.string.goal_body_detail_kg_format), goalWeightKG, "kg");

        if (mUserProfile.getUnits() == UnitsType.IMPERIAL) {
            // For imperial profiles the kilogram goal is converted and shown in pounds.
            weightText = String.format(getString(R.string.goal_body_detail_pounds_format), UnitsConversionUtils.kilogramsToPounds(goalWeightKG));
        }

        String dateText = getDateValue(goalWeightKG);

        String value = String.format(getString(R.string.goal_body_detail_goal_format), weightText, dateText);
        SpannableString spannableString = new SpannableString(value);
        // Colours the first occurrence of the weight text and of the date text in blue, with each
        // span's end set at start plus length.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)), value.indexOf(weightText), value.indexOf(weightText) + weightText.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)), value.indexOf(dateText), value.indexOf(dateText) + dateText.length(), 0);
        goalplan.setText(spannableString);

        // Runs after setUserProfile so the helper builds its rows from the retrieved profile.
        populateValues();
        new DialogUtils(DetailedSetup.this).clearDialog();
    }

    private String getDateValue(Float goalWeightKG) {
        // Weekly rate of change, defaulting to 0.5. For imperial profiles it is read as pounds and
        // converted to kilograms, to match the kilogram weights.
        double delta = mSharedPreferences.getFloat("calories_per_week", 0.5f);
        if (mUserProfile.getUnits() == UnitsType.IMPERIAL) {
            delta = UnitsConversionUtils.poundsToKilograms(delta);
        }
        // Example: weight 80, goal 75, rate 0.5 gives a difference of 5, so 5 / 0.5 = 10 weeks,
        // and 10 × 7 = 70 days.
        double weightDifference = Math.abs(goalWeightKG - mUserProfile.getWeightOrDefault());
        // days needed to reach the goal at the weekly rate
        long days = Math.abs(Math.round((weightDifference / delta) * 7));
        // The 1000L literal keeps the milliseconds-per-day product in long arithmetic. The target
        // is today plus the computed number of days.
        Date date = new Date(new Date().getTime() + 1000L * 60 * 60 * 24 * days);
        String dayOfMonth = DateUtils.getFormatedDateString(date, "dd");
        String monthOfYear = DateUtils.getFormatedDateString(date, "MMM");
        // Day, ordinal suffix and short month name are filled into the date format string.
        return String.format(getString(R.string.goal_body_detail_date_format), dayOfMonth, suffixForDayInDate(date), monthOfYear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10001 is set as this activity's own result, and the activity finishes, so
        // the code carries on up to whatever started it. Other codes are ignored here.
        switch (resultCode){
            case 10001:
                setResult(10001);
                finish();

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Ignores a profile that arrives after the activity is finishing or gone, so no views or
        // fragments are touched then.
        if (!ContextUtils.isGoneOrFinishing(this)) {
            onRetrieved2(userProfile);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_ACTIVITY, getClass().getName());
        // commit writes synchronously, so the entry is saved before the activity may be stopped.
        editor.commit();

    }

}
