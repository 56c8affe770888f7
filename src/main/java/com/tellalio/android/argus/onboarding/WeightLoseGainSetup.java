/*
 * Onboarding screen where the user picks one of four rates of weight change, labelled as gaining
 * or losing in kilograms or pounds. onCreate builds a WeightLoseGainPresenter from this view, the
 * "Calories_Weight" preferences and a UserProfileRetriever, then calls its onCreate. The
 * overridden contract methods are how the presenter sets the checked option and labels, reads the
 * chosen label and moves on. Radio changes and Next taps go straight to the presenter rather than
 * being handled here, and onPause records this class as the last activity in the same preferences.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.caloriesbuddy.R;
import com.facebook.appevents.AppEventsLogger;

public class WeightLoseGainSetup extends BaseOnboardingActivity implements WeightLoseGainContract.View {


    @BindView(R.id.radio_button_lose_weight1)
    protected RadioButton radio1;


    @BindView(R.id.radio_button_lose_weight2)
    protected RadioButton radio2;

    @BindView(R.id.radio_button_lose_weight3)
    protected RadioButton radio3;

    @BindView(R.id.radio_button_lose_weight4)
    protected RadioButton radio4;

    @BindView(R.id.radio_group_normal_level)
    protected RadioGroup radioGroupSnooze;


    @BindView(R.id.next)
    protected TextView next;
    @BindView(R.id.nextbtnLayout)
    protected LinearLayout nextbtnLayout;



    /**
     * Label text of the checked radio button, cached in onCreate and refreshed by updateRadioText
     * on each check change.
     */
    private String radioText;
    /**
     * Unit and goal words passed into the label formats; the goal word is picked by comparing goal
     * weight with current weight.
     */
    private static final String KG_UNIT = "kg";
    private static final String LB_UNIT = "lb";
    private static final String GAIN_WEIGHT = "Gain";
    private static final String LOSE_WEIGHT = "Lose";



    private AppEventsLogger mEventsLogger;


    private WeightLoseGainContract.Presenter presenter;
    private SharedPreferences mSharedPreferences;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs after super.onCreate but before setContentView, so the inflated layout
        // still takes the Calories theme.
        setTheme(R.style.Calories);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.activity_lose_gain_weight_setup);
        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);




        mEventsLogger	= AppEventsLogger.newLogger(this);


        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.system_bar_color),
                ContextCompat.getColor(this, R.color.system_bar_color));

        // Needs the bound radio fields, so it has to come after ButterKnife.bind.
        setRadioButtonDrawables(new TintDrawableHelper(this));


        // The same preferences object is handed to the presenter and written again in onPause.
        mSharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        presenter = new WeightLoseGainPresenter(this, this, mSharedPreferences, new UserProfileRetriever());
        presenter.onCreate();

        // cache initial value
        RadioButton radioButton = findViewById(radioGroupSnooze.getCheckedRadioButtonId());
        // Runs after presenter.onCreate() so that a button is already checked; with none checked
        // the group reports -1 and findViewById returns null.
        radioText = radioButton.getText().toString();

        nextbtnLayout.setOnClickListener(v -> {
            presenter.onNextClick();
        });
    }

    /**
     * Replaces each radio button's built-in circle with a drawable from TintDrawableHelper, placed
     * on the right of the label. setButtonDrawable(null) removes the default indicator so only one
     * shows.
     */
    private void setRadioButtonDrawables(TintDrawableHelper tintDrawableHelper) {
        Drawable leftDrawable1 = tintDrawableHelper.getControlDrawable(null,
                null,
                null,
                R.drawable.abc_btn_radio_material);

        Drawable leftDrawable2 = tintDrawableHelper.getControlDrawable(null,
                null,
                null,
                R.drawable.abc_btn_radio_material);

        Drawable leftDrawable3 = tintDrawableHelper.getControlDrawable(null,
                null,
                null,
                R.drawable.abc_btn_radio_material);

        Drawable leftDrawable4 = tintDrawableHelper.getControlDrawable(null,
                null,
                null,
                R.drawable.abc_btn_radio_material);

        radio1.setButtonDrawable(null);
        radio2.setButtonDrawable(null);
        radio3.setButtonDrawable(null);
        radio4.setButtonDrawable(null);

        radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable1, null);
        radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable2, null);
        radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable3, null);
        radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable4, null);
    }


    @Override
    public View getNextButton() {
        return next;
    }

    @Override
    public void callNextIntent(UserProfile userProfile) {
        // Starts DetailedSetup with no extras; this activity is not finished, so back returns
        // here.
        Intent intent = new Intent(this, DetailedSetup.class);
        startActivity(intent);
    }

    @Override
    public void initBackArrow() {
        // The back arrow is a font glyph whose text is the "arrow_left" entry of
        // MaterialDesignIconMap, and tapping it finishes the activity.
        CenteredCustomFontView backArrow = findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void radioCheckedListener() {
        // The listener receives the checked view id, which the presenter gets and which
        // updateRadioText turns back into a button.
        radioGroupSnooze.setOnCheckedChangeListener((radioGroup, i) -> presenter.onRadioButtonCheckChange(i));
    }

    @Override
    public void updateRadioText(int i) {
       // i is a view id from the group; -1, which the group reports when the check is cleared,
       // would make rp null.
       RadioButton rp = findViewById(i);
       radioText = rp.getText().toString();
    }

    /**
     * Checks the button whose rate matches goalDifferentialKG (0.25, 0.5, 0.75 or 1; e.g. 0.5
     * checks radio2), and any other value leaves the check unchanged. All four labels then read
     * Gain when goalWeightKG exceeds weightKG and Lose otherwise, so equal weights read as Lose.
     * The Float arguments are unboxed, so a null one throws NullPointerException.
     */
    @Override
    public void setKGRadioButtonValues(Float goalDifferentialKG, Float goalWeightKG, Float weightKG, UnitsType units) {
        if (goalDifferentialKG == 0.25) {
            radio1.setChecked(true);
        } else if (goalDifferentialKG == 0.5) {
            radio2.setChecked(true);
        } else if (goalDifferentialKG == 0.75) {
            radio3.setChecked(true);
        } else if (goalDifferentialKG == 1) {
            radio4.setChecked(true);
        }

        if (goalWeightKG > weightKG) {
            setRadioValues(0.25, 0.50, 0.75, 1, KG_UNIT, GAIN_WEIGHT, units);
        } else {
            setRadioValues(0.25, 0.50, 0.75, 1, KG_UNIT, LOSE_WEIGHT, units);
        }
    }

    /**
     * Works like the kilogram version with pound steps 0.5, 1, 1.5 and 2 (e.g. 1.5 checks radio3);
     * the gain or lose choice still compares the kilogram weights.
     */
    @Override
    public void setLBSRadioButtonValues(Float goalDifferentialPounds, Float goalWeightKG, Float weightKG, UnitsType units) {
        if (goalDifferentialPounds == 0.5) {
            radio1.setChecked(true);
        } else if (goalDifferentialPounds == 1) {
            radio2.setChecked(true);
        } else if (goalDifferentialPounds == 1.5) {
            radio3.setChecked(true);
        } else if (goalDifferentialPounds == 2) {
            radio4.setChecked(true);
        }

        if (goalWeightKG > weightKG) {
            setRadioValues(0.5, 1, 1.5, 2, LB_UNIT, GAIN_WEIGHT, units);
        } else {
            setRadioValues(0.5, 1, 1.5, 2, LB_UNIT, LOSE_WEIGHT, units);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The back arrow and onBackPressed both end here, so both kinds of close fade out.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setRadioButton(RadioButton radioButton, String value) {
        // The builder starts empty, so start is 0 and both spans cover the whole value, [0,
        // value.length()).
        SpannableStringBuilder str = new SpannableStringBuilder();
        int start = str.length();
        str.append(value);
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)), start, value.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span sets only the text size from calories_goal_setup_span_dimen; family, style and
        // colours are null or 0, so the ForegroundColorSpan colour stays visible.
        str.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), start, value.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioButton.setText(str);
    }


    /**
     * Each label is formatted twice: first the amount with the unit word, then weight_format with
     * the goal word in front. With METRIC, radio1 and radio3 use goal_body_detail_kilogram_format,
     * while radio2 and radio4 use goal_body_detail_format for every unit. units is the "kg" or
     * "lb" word, and unit only picks the format.
     */
    private void setRadioValues(double value1, double value2, double value3, double value4, String units, String activityGoal, UnitsType unit) {


        if (unit == UnitsType.METRIC) {
            final String firstArgValue1 = String.format(getString(R.string.goal_body_detail_kilogram_format), value1, units);
            final String value1String = String.format(getString(R.string.weight_format), activityGoal, firstArgValue1);
            setRadioButton(radio1, value1String);
        } else {
            final String firstArgValue1 = String.format(getString(R.string.goal_body_detail_format), value1, units);
            final String value1String = String.format(getString(R.string.weight_format), activityGoal, firstArgValue1);
            setRadioButton(radio1, value1String);
        }

        final String firstArgValue2 = String.format(getString(R.string.goal_body_detail_format), value2, units);
        final String value2String = String.format(getString(R.string.weight_format), activityGoal, firstArgValue2);
        setRadioButton(radio2, value2String);


        if (unit == UnitsType.METRIC) {
            final String firstArgValue3 = String.format(getString(R.string.goal_body_detail_kilogram_format), value3, units);
            final String value3String = String.format(getString(R.string.weight_format), activityGoal, firstArgValue3);
            setRadioButton(radio3, value3String);
        } else {
            final String firstArgValue3 = String.format(getString(R.string.goal_body_detail_format), value3, units);
            final String value3String = String.format(getString(R.string.weight_format), activityGoal, firstArgValue3);
            setRadioButton(radio3, value3String);
        }

        final String firstArgValue4 = String.format(getString(R.string.goal_body_detail_format), value4, units);
        final String value4String = String.format(getString(R.string.weight_format), activityGoal, firstArgValue4);



        setRadioButton(radio4, value4String);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause; apply() saves in the background, and the stored value is this
        // activity's fully qualified class name.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("lastActivity", getClass().getName());
        editor.apply();
    }
}
