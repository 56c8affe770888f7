/*
 * Final onboarding screen that shows the daily calorie budget and the date by which the weight
 * goal should be reached. onCreate shows a loading dialog and asks UserProfileRetriever for the
 * profile. onRetrieved sets the budget, closes the dialog, works out the finish date from the
 * saved goal weight and weekly rate, and fills the plan text. nf is shared and reconfigured along
 * that path, so its fraction settings depend on call order. The next button marks setup complete,
 * opens the launcher, broadcasts the close of all onboarding screens, clears LAST_ACTIVITY and
 * finishes, while setupFinished keeps onPause from saving that key again.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.CMPreferences;
import com.tellalio.android.argus.preferences.CMPreferencesImpl;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CompletionSetup extends BaseOnboardingActivity implements UserProfileRetriever.UserRetrieveListener {
    @BindView(com.tellalio.android.caloriesbuddy.R.id.nextbtn)
    protected Button nextBtn;

    @BindView(R.id.customCalorieText)
    protected TextView customCalorieText;
    @BindView(R.id.circleView)
    protected LinearLayout circleView;
    @BindView(R.id.lblCalorieDescription)
    protected TextView lblCalorieDescription;
    @BindView(R.id.lblCalories)
    protected TextView lblCalories;

    private SharedPreferences sharedPreferences;
    private String dateValue;
    private CMPreferences preferencesService = new CMPreferencesImpl();
    private DialogUtils dialogUtils;
    private UserProfileRetriever userProfileRetriever;
    private UserProfile userProfile;
    private NumberFormat nf;
    /**
     * Set when the next button finishes onboarding so onPause does not write LAST_ACTIVITY back
     * after it was cleared.
     */
    private boolean setupFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.Calories);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.activity_getstarted_setup);
        ButterKnife.bind(this);

        dialogUtils = new DialogUtils(this);
        // Stays up until onRetrieved clears it.
        dialogUtils.showLoadingDialog(this);

        sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);

        initBackArrow();
        ColorUtils.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.system_bar_color),
                ContextCompat.getColor(this, R.color.system_bar_color));

        // The repository may deliver the profile at once, and onRetrieved formats with nf.
        nf = NumberFormatUtils.newInstance();

        userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The listener is set before retrieval starts so a result delivered at once still reaches
        // onRetrieved.
        userProfileRetriever.retrieveFromProfileRepository();

        nextBtn.setOnClickListener(v -> {
            preferencesService.setCaloriesSetupCompleted(true);
            //Start Launcher Activity
            Intent launchIntent = new Intent(CompletionSetup.this, LaunchHelper.getLauncherClass());
            // Going through startActivity also disables the next button via
            // BaseOnboardingActivity.
            startActivity(launchIntent);
            // After finish the calories on-boarding, clear the preferences for last visited on-boarding screen.
            closeAllOnboardingScreens();
            // Set before finish, so the onPause that follows skips writing LAST_ACTIVITY.
            setupFinished = true;
            clearLastActivity();
            finish();
        });
    }

    private void clearLastActivity() {
        SharedPreferences sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        // apply writes in the background, but the removal is already visible to later reads of the
        // same preferences.
        sharedPreferences.edit().remove(LAST_ACTIVITY).apply();
    }

    @Override
    public View getNextButton() {
        return nextBtn;
    }

    /**
     * Appends the plan text in normal style, then a space plus the date in bold with another
     * colour. Each span starts at the builder length before its append, so with a 10-character
     * plan the plan span runs from 0 to 10 and the date span starts at 10, leading space included.
     */
    private void setText(TextView textView, String plan, String dateValue) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Plan.
        int length = builder.length();
        builder.append(plan);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_blue_calorie_color)), length, length + plan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources().getDimensionPixelSize(R.dimen.calorie_text_size),
                null, null), length, length + plan.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Date.
        String date = " " + dateValue;
        int length1 = builder.length();
        builder.append(date);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)), length1, length1 + date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, getResources().getDimensionPixelSize(R.dimen.calorie_text_size),
                null, null), length1, length1 + date.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
    }

    private void initBackArrow() {
        CenteredCustomFontView returnBtn = (CenteredCustomFontView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        returnBtn.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        returnBtn.setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once onboarding is finished, the last-screen key stays cleared.
        if (setupFinished) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAST_ACTIVITY, this.getClass().getName());
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    void calculateDailyCalorie(UserProfile userProfile) {
        // A zero budget is replaced with the default daily value and saved back into the profile
        // through CaloriesManager.
        int dailyCalorie = CaloriesManager.getBudgetCalorie(userProfile);
        if (dailyCalorie == 0) {
            dailyCalorie = UserProfile.DefaultValues.INSTANCE.getDAILY_CONSUMED_CALORIES();
            CaloriesManager.setBudgetCalorie(dailyCalorie, userProfile);
        }
        // The description formats the number with nf, which may add locale grouping, while
        // lblCalories uses %d without grouping.
        lblCalorieDescription.setText(String.format(getString(R.string.daily_goal), nf.format(dailyCalorie)));
        lblCalories.setText(String.format("%d", dailyCalorie));
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Stored first because getDateValue reads this.userProfile rather than the argument.
        this.userProfile = userProfile;
        calculateDailyCalorie(userProfile);

        dialogUtils.clearDialog();
        // getDateValue runs before the fraction digits are set below, but it sets one maximum
        // fraction digit itself.
        dateValue = getDateValue();

        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);
        // The goal weight saved on an earlier screen, or 0 when none was saved.
        Float goal_value = sharedPreferences.getFloat("calorie_gain_lose_weight", 0F);
        if (!(goal_value == 0f)) {
            // Rounds to one decimal by formatting and parsing, so 68.46 becomes 68.5; 0 is kept as
            // is.
            goal_value = Float.valueOf(nf.format(goal_value));
        }
        if (userProfile != null && userProfile.getWeight() != null) {
            // A goal equal to the current weight, for example 70 and 70.0, gets the ready message
            // with no date; any other goal gets the plan text with the finish date.
            if (Float.compare(goal_value, NumberFormatUtils.safeParse(userProfile.getWeight())) == 0) {
                customCalorieText.setText("Your custom calories plan is ready.");
            } else {
                setText(customCalorieText, getString(R.string.get_started_custom_plan), dateValue);
            }
        } else {
            setText(customCalorieText, getString(R.string.get_started_custom_plan), dateValue);
        }

    }

    private String getDateValue() {
        nf.setMaximumFractionDigits(1);
        Float val = sharedPreferences.getFloat("calorie_gain_lose_weight", 0F);
        // Weekly change rate, 0.5 when unset; for imperial users it is converted to kilograms
        // before dividing the weight gap.
        double cal = sharedPreferences.getFloat("calories_per_week", 0.5F);
        if (userProfile.getUnits() == UnitsType.IMPERIAL) {
            cal = UnitsConversionUtils.poundsToKilograms(cal);//Convert to KG
        }
        // The goal is rounded to one decimal, or set to the current weight if the text does not
        // parse, which makes the gap and the day count 0.
        Float ACTUALKG = setupGoal(nf, val);

        // Days are the weight gap divided by the weekly rate, times 7: goal 65, weight 70 and rate
        // 0.5 give 5 / 0.5 * 7 = 70 days.
        long days = Math.abs(
                Math.round(
                        Math.abs(ACTUALKG - userProfile.getWeightOrDefault()) / cal * 7
                )
        );

        Date now = new Date();
        // Long arithmetic keeps the milliseconds from overflowing int; 70 days adds 6,048,000,000
        // ms to now.
        Date finishDate = new Date(now.getTime() + days * 60L * 60L * 24L * 1000L);

        String day = DateUtils.getFormatedDateString(finishDate, "d");
        String month = DateUtils.getFormatedDateString(finishDate, "MMMM");
        String suffix = suffixForDayInDate(finishDate);
        // For example, day "3", suffix "rd" and month "March" are placed into the
        // goal_body_detail_date_format resource.
        return String.format(getString(R.string.goal_body_detail_date_format), day, suffix, month);
    }

    private Float setupGoal(NumberFormat nf, Float val) {
        Float goal;
        try {
            // nf.format may produce text that Float.valueOf cannot read, such as a grouped or
            // comma-decimal number, which lands in the catch.
            goal = Float.valueOf(nf.format(val));
        } catch (NumberFormatException ex) {
            goal = (float) userProfile.getWeightOrDefault();
        }
        return goal;
    }

    private String suffixForDayInDate(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        int day = cal.get(GregorianCalendar.DAY_OF_MONTH);
        // 11, 12 and 13 take "th" before the last-digit check, so 11 becomes "11th" while 21, 22
        // and 23 get "st", "nd" and "rd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
