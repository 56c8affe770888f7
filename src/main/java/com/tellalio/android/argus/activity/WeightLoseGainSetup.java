/*
 * Lets the user pick a weekly weight-change rate from four radio rows, stores it in the
 * "Calories_Weight" preferences file, then opens DetailedSetup. onCreate shows a dialog and asks
 * UserProfileRetriever for the profile. onRetrieved clears the dialog, chooses metric or imperial
 * rates, labels each row Gain or Lose, and checks the row that matches the stored rate. The group
 * listener saves the chosen rate without a sign. The Next button saves it again, signed by
 * comparing the stored target weight with the profile weight. A 10001 result from DetailedSetup is
 * passed back and closes this screen too.
 */
package com.tellalio.android.argus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.NumberFormat;

public class WeightLoseGainSetup extends AppCompatActivity implements UserProfileRetriever.UserRetrieveListener {
    private TintDrawableHelper mTintDrawableHelper;
    private SettingsHelper mSettingsHelper;
    @BindView(R.id.nextbtn)
    protected Button next;
    @BindView(R.id.radio_button_lose_weight1)
    protected RadioButton radio1;
    @BindView(R.id.radio_button_lose_weight2)
    protected RadioButton radio2;
    @BindView(R.id.radio_button_lose_weight3)
    protected RadioButton radio3;
    @BindView(R.id.radio_button_lose_weight4)
    protected RadioButton radio4;
    private UserProfileRetriever mUserProfileRetriever;
    private static final String LAST_ACTIVITY = "lastActivity";
    private SharedPreferences mSharedPreferences;
    private String DATE_KEY = "DateValue";
    private String dateValue;
    private String KG_UNIT = "kg";
    private String LB_UNIT = "lb";
    private String GAIN_WEIGHT = "Gain";
    private String LOSE_WEIGHT = "Lose";
    /**
     * Null until onRetrieved runs. Until then every METRIC comparison is false, so the listener
     * and the Next button use the imperial rates 0.5 to 2.0.
     */
    private UnitsType mUnitsType;
    private UserProfile mUserProfile;
    /**
     * Target weight read from key calorie_gain_lose_weight, 0 when absent. It is compared with the
     * current weight to choose Gain or Lose labels and the sign of the saved rate.
     */
    private Float mGainLoseWeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Calories);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_lose_gain_weight_setup);
        ButterKnife.bind(this);
        new DialogUtils(WeightLoseGainSetup.this).showDialog(this);
        dateValue = getIntent().getStringExtra(DATE_KEY);
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.system_bar_color), ContextCompat.getColor(this, R.color.system_bar_color));
        initBackArrow();
        mTintDrawableHelper = new TintDrawableHelper(this);
        mSettingsHelper = new SettingsHelper(this);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        // Offers four profile sources, with the saved state and the intent both under the key
        // SubSettingsActivity:UserProfile. The result arrives through onRetrieved, which also
        // clears the dialog shown above.
        mUserProfileRetriever.retrieve(UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"), UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"), UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        // Each row gets its own drawable instance, because one Drawable shared by several views
        // would share a single checked state. The default button is removed and the radio mark is
        // drawn on the right of the row instead.
        Drawable d1 = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable d2 = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable d3 = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable d4 = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        radio1.setButtonDrawable(null);
        radio2.setButtonDrawable(null);
        radio3.setButtonDrawable(null);
        radio4.setButtonDrawable(null);
        radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
        radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
        radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, d3, null);
        radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, d4, null);
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);
        final RadioGroup radioGroupSnooze = (RadioGroup) findViewById(R.id.radio_group_normal_level);
        radioGroupSnooze.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                // Saves only the magnitude for the checked row; for example row 2 gives 0.5 in
                // metric and 1.0 otherwise. The sign is applied later by the Next button.
                // setChecked in onRetrieved also fires this listener, so restoring a row rewrites
                // the same value. An unknown id falls back to row 1's rate.
                Double CaloriePerWeek = 0.0;
                switch (i) {
                    case R.id.radio_button_lose_weight1:
                        CaloriePerWeek = mUnitsType == UnitsType.METRIC ? 0.25 : 0.5;
                        mSharedPreferences.edit().putFloat("calories_per_week", CaloriePerWeek.floatValue()).apply();
                        break;
                    case R.id.radio_button_lose_weight2:
                        CaloriePerWeek = mUnitsType == UnitsType.METRIC ? 0.5 : 1.0;
                        mSharedPreferences.edit().putFloat("calories_per_week", CaloriePerWeek.floatValue()).apply();
                        break;
                    case R.id.radio_button_lose_weight3:
                        CaloriePerWeek = mUnitsType == UnitsType.METRIC ? 0.75 : 1.5;
                        mSharedPreferences.edit().putFloat("calories_per_week", CaloriePerWeek.floatValue()).apply();
                        break;
                    case R.id.radio_button_lose_weight4:
                        CaloriePerWeek = mUnitsType == UnitsType.METRIC ? 1.0 : 2.0;
                        mSharedPreferences.edit().putFloat("calories_per_week", CaloriePerWeek.floatValue()).apply();
                        break;
                    default:
                        CaloriePerWeek = mUnitsType == UnitsType.METRIC ? 0.25 : 0.5;
                        mSharedPreferences.edit().putFloat("calories_per_week", CaloriePerWeek.floatValue()).apply();
                        break;
                }

            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Float defaultCaloriesPerWeek = 0.0f;
                defaultCaloriesPerWeek = mUnitsType == UnitsType.METRIC ? 0.25f : 0.5f;
                // Taking the absolute value strips any sign left by an earlier press, so repeated
                // presses never flip the sign twice. Example: metric, 0.75 stored, target 70,
                // weight 80; 70 > 80 is false, so -0.75 is saved. With no profile or no weight the
                // rate is always saved negative.
                final Float caloriesPerWeek = Math.abs(mSharedPreferences.getFloat("calories_per_week", defaultCaloriesPerWeek));
                mGainLoseWeight = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0.0F);
                // Positive rate when the goal weight is above the current weight, negative otherwise
                if (mUserProfile != null && mUserProfile.getWeight() != null && mGainLoseWeight > mUserProfile.getWeight().floatValue()) {
                    mSharedPreferences.edit().putFloat("calories_per_week", caloriesPerWeek).apply();
                } else {
                    mSharedPreferences.edit().putFloat("calories_per_week", -caloriesPerWeek).apply();
                }
                // Request code 0 is not checked in onActivityResult; only the result code decides
                // what happens.
                Intent intent = new Intent(WeightLoseGainSetup.this, DetailedSetup.class);
                startActivityForResult(intent, 0);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 10001 from DetailedSetup is forwarded with setResult and this activity finishes,
        // so the same code travels further up the stack. Any other result leaves this screen open.
        switch (resultCode) {
            case 10001:
                setResult(10001);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initBackArrow() {
        final CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        // The arrow is a character from the icon font map, drawn as text rather than as an image.
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Colours and resizes the whole label, with both spans covering 0 to the text length.
     * TextAppearanceSpan with a null family and style 0 sets only the size.
     */
    private void setRadioButton(RadioButton button, String textData) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        String text = textData;
        int start = str.length();
        str.append(text);
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)), start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(str);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Skips all work if the activity is already gone, because the retrieval can complete after
        // the user has left.
        if (!ContextUtils.isGoneOrFinishing(this)) {
            new DialogUtils(WeightLoseGainSetup.this).clearDialog();
            mUserProfile = userProfile;
            mSettingsHelper.setUserProfile(mUserProfile);
            // A null profile or null units fall back to UnitsType.DEFAULT.
            mUnitsType = mUserProfile != null ? (mUserProfile.getUnits() != null) ? mUserProfile.getUnits() : UnitsType.DEFAULT : UnitsType.DEFAULT;
            NumberFormat formatter = NumberFormatUtils.newInstance();
            formatter.setMaximumFractionDigits(1);
            // The weight is rounded to at most one fractional digit by formatting it and parsing
            // it back. With no profile it is NaN, and any comparison with NaN is false, so the
            // rows then read Lose.
            Float weightValue = mUserProfile != null ? Float.valueOf(formatter.format(mUserProfile.getWeightOrDefault())) : Float.NaN;
            Float defaultCaloriesPerWeek = 0.0f;
            defaultCaloriesPerWeek = mUnitsType == UnitsType.METRIC ? 0.25f : 0.5f;
            // The stored rate is read without its sign, so a value saved as -0.5 by Next still
            // checks row 2 in metric. The exact == tests work because 0.25, 0.5, 0.75, 1.0, 1.5
            // and 2.0 are exact in float. A stored value outside the current unit's set checks no
            // row.
            final Float caloriesPerWeek = Math.abs(mSharedPreferences.getFloat("calories_per_week", defaultCaloriesPerWeek));
            mGainLoseWeight = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0.0F);
            if (mUnitsType == UnitsType.METRIC) {
                if (caloriesPerWeek == 0.25) {
                    radio1.setChecked(true);
                } else if (caloriesPerWeek == 0.5) {
                    radio2.setChecked(true);
                } else if (caloriesPerWeek == 0.75) {
                    radio3.setChecked(true);
                } else if (caloriesPerWeek == 1.0) {
                    radio4.setChecked(true);
                }
                // Gain labels are used when the target is above the rounded weight, for example
                // target 75 against 72.4. Equal weights count as Lose.
                if (mGainLoseWeight > weightValue) {
                    setRadioValues(0.25, 0.5, 0.75, 1.0, weightValue, KG_UNIT, GAIN_WEIGHT);
                } else {
                    setRadioValues(0.25, 0.5, 0.75, 1.0, weightValue, KG_UNIT, LOSE_WEIGHT);
                }
            } else {
                if (caloriesPerWeek == 0.5) {
                    radio1.setChecked(true);
                } else if (caloriesPerWeek == 1.0) {
                    radio2.setChecked(true);
                } else if (caloriesPerWeek == 1.5) {
                    radio3.setChecked(true);
                } else if (caloriesPerWeek == 2.0) {
                    radio4.setChecked(true);
                }
                if (mGainLoseWeight > weightValue) {
                    setRadioValues(0.5, 1.0, 1.5, 2.0, weightValue, LB_UNIT, GAIN_WEIGHT);
                } else {
                    setRadioValues(0.5, 1.0, 1.5, 2.0, weightValue, LB_UNIT, LOSE_WEIGHT);
                }
            }
        }
    }

    /**
     * gainOrLose holds "Gain" or "Lose". In metric, rows one and three (0.25 and 0.75) use the
     * kilogram format. Rows two and four always use goal_body_detail_format.
     */
    private void setRadioValues(double value1, double value2, double value3, double value4, Float weightValue, String type, String gainOrLose) {
        // Each label nests one formatted string in another: the rate text built from the value and
        // unit goes into weight_format after gainOrLose.
        if (mUnitsType == UnitsType.METRIC) {
            String rateText = String.format(getString(R.string.goal_body_detail_kilogram_format), value1, type);
            setRadioButton(radio1, String.format(getString(R.string.weight_format), gainOrLose, rateText));
        } else {
            String rateText = String.format(getString(R.string.goal_body_detail_format), value1, type);
            setRadioButton(radio1, String.format(getString(R.string.weight_format), gainOrLose, rateText));
        }
        String rateText = String.format(getString(R.string.goal_body_detail_format), value2, type);
        setRadioButton(radio2, String.format(getString(R.string.weight_format), gainOrLose, rateText));
        if (mUnitsType == UnitsType.METRIC) {
            rateText = String.format(getString(R.string.goal_body_detail_kilogram_format), value3, type);
            setRadioButton(radio3, String.format(getString(R.string.weight_format), gainOrLose, rateText));
        } else {
            rateText = String.format(getString(R.string.goal_body_detail_format), value3, type);
            setRadioButton(radio3, String.format(getString(R.string.weight_format), gainOrLose, rateText));
        }
        rateText = String.format(getString(R.string.goal_body_detail_format), value4, type);
        setRadioButton(radio4, String.format(getString(R.string.weight_format), gainOrLose, rateText));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records this class name under lastActivity in the same preferences file on every pause.
        // commit writes synchronously, unlike the apply calls elsewhere.
        SharedPreferences.Editor editPrefs = mSharedPreferences.edit();
        editPrefs.putString(LAST_ACTIVITY, this.getClass().getName());
        editPrefs.commit();
    }
}
