/*
 * Shows the last screen of a calorie setup flow: the daily calorie budget and a line estimating
 * when the goal weight will be reached. onCreate shows a progress dialog, fills the calorie labels
 * from CaloriesManager at once, and starts an asynchronous profile lookup over four sources. When
 * onRetrieved delivers the profile, it clears the dialog and builds the goal text from weight
 * values in the "Calories_Weight" preferences. Continuing opens MainActivity and closes with
 * result 10001, and onActivityResult forwards that code so the whole stack of setup screens
 * closes.
 */
package com.tellalio.android.argus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CompletionSetup extends AppCompatActivity implements UserProfileRetriever.UserRetrieveListener{
    /**
     * Bound by CompletionSetup_ViewBinding when ButterKnife.bind runs; these fields are null
     * before that call.
     */
    @BindView(R.id.circleView)
    protected LinearLayout circleView;

    @BindView(R.id.customCalorieText)
    protected TextView customCalorieText;

    @BindView(R.id.lblCalorieDescription)
    protected TextView mLblCalorieDescription;

    @BindView(R.id.lblCalories)
    protected TextView mLblCalories;

    @BindView(R.id.nextbtn)
    protected Button nextBtn;

    private UserProfile mUserProfile;
    private SettingsHelper mSettingsHelper;
    /**
     * Formatted target-date text built by getDateValue and reused as the styled description in
     * onRetrieved.
     */
    private String dateValue;
    private SharedPreferences mSharedPreferences;
    private static String LAST_ACTIVITY = "lastActivity";
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Shared formatter; onRetrieved and getDateValue narrow it to at most one fractional digit, so
     * values formatted after the profile arrives are rounded.
     */
    private NumberFormat nf;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.Calories);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        this.setContentView(R.layout.activity_getstarted_setup);
        ButterKnife.bind(this);
        // The dialog stays up until onRetrieved clears it.
        new DialogUtils(CompletionSetup.this).showDialog(CompletionSetup.this);
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);
        initBackArrow();
        
        ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.system_bar_color),
                ContextCompat.getColor(this, R.color.system_bar_color));
        mSettingsHelper = new SettingsHelper(this);
        mSettingsHelper = new SettingsHelper(this);

        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(CompletionSetup.this);
        // The listener is set before retrieve so a result delivered at once still reaches
        // onRetrieved.
        mUserProfileRetriever.retrieve(
                UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"),
                UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"),
                UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED
        );

        nf= NumberFormatUtils.newInstance();

        // Runs before the profile arrives, so the budget depends only on CaloriesManager and not
        // on mUserProfile.
        calculateDailyCalorie();

        nextBtn.setOnClickListener(view -> {
            Intent intent = new Intent(CompletionSetup.this, MainActivity.class);
            startActivity(intent);
            // Set before finish so the caller receives 10001 and can close itself too.
            setResult(10001);
            finish();
        });

    }
    /**
     * Caption gets light blue normal text; the joining space and the description get bold
     * calorie-colored text at the same size. Example: caption "Goal" and desc "5th June" give
     * spans 0–4 and 4–13.
     */
    private void setText(TextView tv, CharSequence caption, CharSequence desc){
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start;

        //Caption part.
        start = sb.length();
        sb.append(caption);
        // The end is start plus caption length, so the span covers exactly the caption.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_blue_calorie_color)), start, caption.length()+ start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources().getDimensionPixelSize(R.dimen.calorie_text_size), null, null), start, caption.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Separator (which is a single whitespace)
        CharSequence sep = " ";

        //Body description part.
        start = sb.length();
        sb.append(sep);
        sb.append(desc);

        // separator and description share the same style
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, getResources().getDimensionPixelSize(R.dimen.calorie_text_size), null, null), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sb);
    }
    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(view -> finish());
    }

    /**
     * Every close path (back arrow, back key, next button, forwarded result) goes through here, so
     * each one gets the fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 10001 is acted on: it is passed up the chain and this screen closes; any
        // other code leaves it open.
        switch(resultCode) {
            case 10001:
                setResult(10001);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stores this class name under "lastActivity" each time the screen is paused; commit
        // writes synchronously.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_ACTIVITY, this.getClass().getName());
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    void calculateDailyCalorie(){
        int caloriePerDay= CaloriesManager.getBudgetCalorie();
        // nf still has its default settings here, because onRetrieved has not yet narrowed its
        // fraction digits.
        mLblCalorieDescription.setText(String.format(getString(R.string.daily_goal), nf.format(caloriePerDay)));
        mLblCalories.setText(String.format("%d",caloriePerDay));
    }

    @Override
    public void onRetrieved(UserProfile user) {
        new DialogUtils(CompletionSetup.this).clearDialog();
        mUserProfile=user;
        dateValue=getDateValue();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);
        // The stored goal weight defaults to 0 when missing, and a 0 is not rounded.
        Float weightValueData = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0);

        if (weightValueData != 0) {
            // Rounds to one decimal by formatting and parsing back, e.g. 70.26 becomes 70.3, so it
            // can match the profile weight.
            weightValueData = Float.valueOf(nf.format(weightValueData));
        }
        if (mUserProfile!=null && mUserProfile.getWeight()!=null) {
            // When the goal weight equals the current weight there is no target date, so a fixed
            // message is shown instead.
            if (Float.compare(weightValueData, NumberFormatUtils.safeParse(mUserProfile.getWeight())) == 0) {
                customCalorieText.setText("Your custom calories plan is ready.");
            }else{
                setText(customCalorieText, getString(R.string.get_started_custom_plan), dateValue);
            }
        }else{
            setText(customCalorieText, getString(R.string.get_started_custom_plan), dateValue);
        }
    }
    /**
     * Days needed = |goal − current| / weekly rate × 7, rounded. Example: goal 70, weight 75, rate
     * 0.5 gives 5 / 0.5 × 7 = 70 days. With imperial units a 1 lb rate becomes about 0.4536 kg,
     * giving 77 days.
     */
    private String getDateValue() {
        nf.setMaximumFractionDigits(1);
        Float goalWeightKG = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0);

        // The weekly rate defaults to 0.5 when unset and is stored in the user's units, so it is
        // converted only for imperial.
        double calorieLossPerWeek = (double)mSharedPreferences.getFloat("calories_per_week", 0.5f);
        if (mUserProfile.getUnits() == UnitsType.IMPERIAL)
            calorieLossPerWeek = UnitsConversionUtils.poundsToKilograms(calorieLossPerWeek);
        double weightDif = Math.abs(setupGoal(nf, goalWeightKG) - mUserProfile.getWeightOrDefault());
        long modDays = (long) Math.abs(Math.round((weightDif  / calorieLossPerWeek * 7)));

        // modDays is a long, so the product of whole 24-hour days in milliseconds is computed in
        // long arithmetic.
        long targetDateInMillis = new Date().getTime() + modDays * 60 * 60 * 24 * 1000;
        Date targetDate = new Date(targetDateInMillis);

        String date = DateUtils.getFormatedDateString(targetDate, "d");
        String month = DateUtils.getFormatedDateString(targetDate, "MMMM");
        String mDateString = String.format(getString(R.string.goal_body_detail_date_format), date, suffixForDayInDate(targetDate), month);

        return mDateString;
    }


    /**
     * Rounds the goal weight to nf's precision. If parsing the formatted text fails, it falls back
     * to the profile's current weight, which makes the difference zero.
     */
    private Float setupGoal(NumberFormat nf, Float goalWeightKG){
        Float currentWeight;
        try {
            currentWeight = Float.valueOf(nf.format(goalWeightKG));
        } catch (NumberFormatException e) {
            currentWeight = (float)mUserProfile.getWeightOrDefault();
        }
        return currentWeight;
    }


    private String suffixForDayInDate(Date date1){
        Calendar bCal = new GregorianCalendar();
        bCal.setTime(date1);
        int day = bCal.get(Calendar.DAY_OF_MONTH);
        // 11, 12 and 13 take "th" even though they end in 1, 2 or 3. Otherwise the last digit
        // decides: 21→"st", 22→"nd", 23→"rd", 30→"th".
        if (day>=11 && day<=13) {
            return "th";
        }else if (day%10==1){
            return "st";
        }else if (day%10==2){
            return "nd";
        }else if (day%10==3){
            return "rd";
        }else{
            return "th";
        }

    }
}
