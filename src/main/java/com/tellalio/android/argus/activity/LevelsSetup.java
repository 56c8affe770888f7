/*
 * Runs one step of a calorie-setup flow: the user picks one of five activity levels, each change
 * is saved to the "Calories_Weight" preferences, and pressing next turns the saved level, a user
 * profile and a stored weekly rate into a daily calorie budget before opening CompletionSetup.
 * onCreate binds views, starts profile retrieval and restores the saved radio choice. onRetrieved
 * fills mUserProfile, which getDailyCalories needs, or it returns 0. The level travels as a
 * NormalLevel constant name under "calorie_goal_active": the radio listener writes it, and it is
 * read back both at startup and in getDailyCalories. A result code of 10001 from the next screen
 * closes this one with the same code.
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
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.calories.activity.GoalLevelSetupActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class LevelsSetup extends AppCompatActivity implements UserProfileRetriever.UserRetrieveListener {

    @BindView(R.id.nextbtn)
    protected Button next;
    @BindView(R.id.radio_button_sedentary)
    protected RadioButton radioSedentary;
    @BindView(R.id.radio_button_lightly_active)
    protected RadioButton radioLightlyActive;
    @BindView(R.id.radio_button_active)
    protected RadioButton radioActive;
    @BindView(R.id.radio_button_very_active)
    protected RadioButton radioVeryActive;
    @BindView(R.id.radio_button_extreme)
    protected RadioButton radioExtreme;


    private TintDrawableHelper mTintDrawableHelper;

    private SettingsHelper mSettingsHelper;
    /**
     * Set only by onRetrieved and null until the retriever reports; while null, getDailyCalories
     * returns 0.
     */
    private UserProfile mUserProfile;
    /**
     * Assigned inside getDailyCalories from the profile, and used there to decide whether the
     * weekly rate is converted.
     */
    private UnitsType mUnitsType;
    /**
     * Opened in onCreate; onPause also writes through it, so it relies on onCreate having run
     * first.
     */
    private SharedPreferences mSharedPreferences;

    private UserProfileRetriever mUserProfileRetriever;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated views take the Calories theme.
        setTheme(R.style.Calories);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_level_setup);
        // Fills the @BindView fields, which are null before this call, so the drawable and text
        // setup below must come after it.
        ButterKnife.bind(this);
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.system_bar_color), ContextCompat.getColor(this, R.color.system_bar_color));
        initBackArrow();

        mTintDrawableHelper = new TintDrawableHelper(this);
        mSettingsHelper = new SettingsHelper(this);

        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        // Candidate sources are given in this order: saved state, then the launching intent (both
        // under the same key), then the logged-in and not-logged-in profiles. The result arrives
        // through onRetrieved, registered just above.
        mUserProfileRetriever.retrieve(
                UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"),
                UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"),
                UserProfileSources.LOGGED,
                UserProfileSources.NOT_LOGGED);

        //radio draw
        Drawable sedentaryDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable lightlyActiveDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable activeDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable veryActiveDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable extremeDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);

        // Clearing the built-in indicator and then putting the tinted radio drawable on the right
        // side leaves a single indicator per row, at its end.
        radioSedentary.setButtonDrawable(null);
        radioLightlyActive.setButtonDrawable(null);
        radioActive.setButtonDrawable(null);
        radioVeryActive.setButtonDrawable(null);
        radioExtreme.setButtonDrawable(null);

        radioSedentary.setCompoundDrawablesWithIntrinsicBounds(null, null, sedentaryDrawable, null);
        radioLightlyActive.setCompoundDrawablesWithIntrinsicBounds(null, null, lightlyActiveDrawable, null);
        radioActive.setCompoundDrawablesWithIntrinsicBounds(null, null, activeDrawable, null);
        radioVeryActive.setCompoundDrawablesWithIntrinsicBounds(null, null, veryActiveDrawable, null);
        radioExtreme.setCompoundDrawablesWithIntrinsicBounds(null, null, extremeDrawable, null);

        //set radio text
        setRadioButton(radioSedentary, getString(R.string.sedentary), getString(R.string.sedentary_activity));
        setRadioButton(radioLightlyActive, getString(R.string.lightly_active), getString(R.string.lightly_active_activity));
        setRadioButton(radioActive, getString(R.string.active), getString(R.string.active_activity));
        setRadioButton(radioVeryActive, getString(R.string.very_active), getString(R.string.very_active_activity));
        setRadioButton(radioExtreme, getString(R.string.extreme), getString(R.string.extreme_activity));

        /*  ---- storeActivityLevel ---- */
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);
        // The listener is attached before the saved level is restored below, so the restoring
        // setChecked call also fires it and rewrites the same value.
        RadioGroup radioGroupNormalLevel = (RadioGroup) findViewById(R.id.radio_group_normal_level);
        radioGroupNormalLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored value is the constant's toString, which is its name, such as
                // LIGHTLY_ACTIVE. Any other id, such as -1 when the group is cleared, stores
                // SEDENTARY.
                switch (checkedId) {
                    case R.id.radio_button_sedentary:
                        mSharedPreferences.edit()
                                .putString("calorie_goal_active", NormalLevel.SEDENTARY.toString())
                                .apply();
                        break;
                    case R.id.radio_button_lightly_active:
                        mSharedPreferences.edit()
                                .putString("calorie_goal_active", NormalLevel.LIGHTLY_ACTIVE.toString())
                                .apply();
                        break;
                    case R.id.radio_button_active:
                        mSharedPreferences.edit()
                                .putString("calorie_goal_active", NormalLevel.ACTIVE.toString())
                                .apply();
                        break;
                    case R.id.radio_button_very_active:
                        mSharedPreferences.edit()
                                .putString("calorie_goal_active", NormalLevel.VERY_ACTIVE.toString())
                                .apply();
                        break;
                    case R.id.radio_button_extreme:
                        mSharedPreferences.edit()
                                .putString("calorie_goal_active", NormalLevel.EXTREME.toString())
                                .apply();
                        break;
                    default:
                        mSharedPreferences.edit()
                                .putString("calorie_goal_active", NormalLevel.SEDENTARY.toString())
                                .apply();
                }
            }
        });


        // Defaults to SEDENTARY when nothing has been saved yet.
        String normalLevel = mSharedPreferences.getString("calorie_goal_active", NormalLevel.SEDENTARY.toString());

        // The stored text must be a NormalLevel constant name, or valueOf throws
        // IllegalArgumentException; toUpperCase lets a lower-case name match too. The listener
        // never writes UNKNOWN, and UNKNOWN is the only constant without its own case, so it alone
        // reaches the default branch.
        NormalLevel value = NormalLevel.valueOf(normalLevel.toUpperCase());
        switch (value) {
            case SEDENTARY:
                radioSedentary.setChecked(true);
                break;
            case LIGHTLY_ACTIVE:
                radioLightlyActive.setChecked(true);
                break;
            case ACTIVE:
                radioActive.setChecked(true);
                break;
            case VERY_ACTIVE:
                radioVeryActive.setChecked(true);
                break;
            case EXTREME:
                radioExtreme.setChecked(true);
                break;
            default:
                radioSedentary.setChecked(true);

        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getDailyCalories returns 0 if no profile has arrived yet, and that 0 is passed
                // on as the budget.
                int cal = getDailyCalories();

                CaloriesManager.setBudgetCalorie(cal);

                Intent intent = new Intent(LevelsSetup.this, CompletionSetup.class);
                // The request code is 0; onActivityResult acts on the result code alone.
                startActivityForResult(intent, 0);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only 10001 is acted on: it is handed back to this screen's caller and this screen
        // closes. Any other code keeps it open.
        switch (resultCode) {
            case 10001:
                setResult(10001);
                finish();
                break;

            default:
                // nop
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the icon-font glyph mapped to "arrow_left" as the toolbar arrow's text; tapping it
     * leaves through finish.
     */
    private void initBackArrow() {
        CenteredCustomFontView arrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);

        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());


        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        // The fade is applied after super.finish, so every exit path (arrow, back, result 10001)
        // animates the same way.
        super.finish();
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so back also gets the fade transition.
        finish();
    }


    /**
     * Builds two-part text: the caption in calorie_color at one size, then a newline and the
     * description in grey_colortxt at a second size. Spans are exclusive at both ends, so text
     * appended after a part does not take on its style. Example: the caption "Active" spans 0 to
     * 6, and the newline plus description starts at 6.
     */
    private void setRadioButton(RadioButton radioButton, String caption, String description) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append(caption);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)), start, start + caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the text size is set here; the null color arguments leave color to the
        // ForegroundColorSpan.
        sb.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), start, start + caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String descriptionText = "\n" + description;
        start = sb.length();
        sb.append(descriptionText);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_colortxt)), start, start + descriptionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span1_dimen), null, null), start, start + descriptionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        radioButton.setText(sb);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Only stored here; the budget is computed later, when next is pressed.
        mUserProfile = userProfile;
    }

    /**
     * Computes a daily target: a base from weight, height, age and sex, times an activity
     * multiplier, minus a daily share of the weekly rate at 3500 per unit. Example for a male,
     * weight 80, height 1.75, age 30, sedentary, stored rate 0.5, units not metric: the base is
     * 800 + 1093.75 - 150 = 1743.75, and times 1.2 gives 2092.5. The rate becomes -0.5, and 3500 *
     * -0.5 / 7 rounds to -250, so 2092.5 + 250 = 2342.5, returned as 2342.
     */
    private int getDailyCalories() {

        double rate = 0, activeLevel = 0;

        if (mUserProfile != null) {
            mUnitsType = mUserProfile.getUnitsOrDefault();
            double weight = mUserProfile.getWeightOrDefault();

            // Values under 1.0 are treated as missing and replaced by 80.0.
            if (weight < 1.0)
                weight = 80.0;

            double height = mUserProfile.getHeightOrDefault();

            // Height is on the scale of the 1.75 fallback and is multiplied by 100 in the formula
            // below; values under 0.5 fall back to 1.75.
            if (height < 0.5)
                height = 1.75;

            int age = mUserProfile.getAgeOrDefault();

            double sex = 0;
            boolean isFemale = (mUserProfile != null && mUserProfile.getGenderOrDefault()
                    == Gender.FEMALE);

            if (isFemale) {
                // The female offset lowers the base by 161.5; any other gender adds nothing.
                sex = -161.5;
            } else {
                sex = 0.0;
            }

            double kcalperday = (10.0 * weight) + (6.25 * height * 100) - (5 * age) + sex;
            SharedPreferences sharedPref = getSharedPreferences("Calories_Weight", MODE_PRIVATE);
            // Defaults to 0.5 when the weekly rate was never stored.
            rate = sharedPref.getFloat("calories_per_week", 0.5f);
            boolean isnegative = true;
            // A stored rate within 0.001 of zero becomes 0 and is left unsigned and unconverted.
            // That yields no daily adjustment, so the budget is maintenance.
            if (Math.abs(rate) <= (double) 0.001) {
                rate = 0;
                isnegative = false;
            }
            // A nonzero rate has its sign flipped, so a positive stored rate raises the budget
            // below. It is also passed through kilogramsToPounds when the profile is metric.
            if (isnegative) {
                rate *= -1;

                if (mUnitsType == UnitsType.METRIC)
                    rate = UnitsConversionUtils.kilogramsToPounds(rate);

            }

            String levelString = sharedPref.getString("calorie_goal_active", "");
            // Reads the saved level by name through GoalLevelSetupActivity.NormalLevel, then maps
            // it to its localized caption, which is matched below to pick a multiplier. This needs
            // a stored constant name, which the radio listener writes as soon as a level is
            // checked in onCreate.
            GoalLevelSetupActivity.NormalLevel value = GoalLevelSetupActivity.NormalLevel.valueOf(levelString.toUpperCase());
            switch (value) {
                case SEDENTARY:
                    levelString = getString(R.string.sedentary);
                    break;
                case LIGHTLY_ACTIVE:
                    levelString = getString(R.string.lightly_active);
                    break;
                case ACTIVE:
                    levelString = getString(R.string.active);
                    break;
                case VERY_ACTIVE:
                    levelString = getString(R.string.very_active);
                    break;
                case EXTREME:
                    levelString = getString(R.string.extreme);
                    break;


            }

            // The five levels map to 1.2, 1.375, 1.55, 1.7 and 1.9; a string matching none leaves
            // the base unchanged at 1.
            if (levelString.equalsIgnoreCase(getString(R.string.sedentary))) {
                activeLevel = 1.2;
            } else if (levelString.equalsIgnoreCase(getString(R.string.lightly_active))) {
                activeLevel = 1.375;
            } else if (levelString.equalsIgnoreCase(getString(R.string.active))) {
                activeLevel = 1.55;
            } else if (levelString.equalsIgnoreCase(getString(R.string.very_active))) {
                activeLevel = 1.7;
            } else if (levelString.equalsIgnoreCase(getString(R.string.extreme))) {
                activeLevel = 1.9;
            } else {
                activeLevel = 1;
            }

            kcalperday = kcalperday * activeLevel;
            // Math.round makes the daily adjustment whole; the difference stays a double, and
            // intValue truncates it toward zero, so 2342.5 becomes 2342.
            Double calPerday = (Double) (kcalperday - Math.round((3500.0 * rate) / 7.0));
            return calPerday.intValue();
        }
        // With no profile yet, the budget is 0.
        return 0;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Records this class's name under "lastActivity" in the same preferences file, using
        // commit so the write completes before onPause returns.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_ACTIVITY, this.getClass().getName());
        editor.commit();
    }

    /**
     * Key for the last-visited screen, used by onPause.
     */
    private static String LAST_ACTIVITY = "lastActivity";

    /**
     * Activity levels, each with a display string. Jackson writes a level as that string and reads
     * it back through fromStringValue, while the preferences key stores the constant name from
     * toString instead. UNKNOWN carries null and stands for unmatched input.
     */
    public enum NormalLevel {
        UNKNOWN(null),

        /**
         * Sedentary level.
         */
        SEDENTARY("Sedentary"),

        /**
         * Lightly active level.
         */
        LIGHTLY_ACTIVE("Lightly Active"),

        /**
         * Active level.
         */
        ACTIVE("Active"),
        /**
         * Very active level.
         */
        VERY_ACTIVE("Very Active"),

        /**
         * Extreme level.
         */
        EXTREME("Extreme");


        /**
         * Enum type from string value.
         *
         * @param value string value
         * @return matching {@link NormalLevel}, or UNKNOWN
         */
        @JsonCreator
        public static final NormalLevel fromStringValue(final String value) {
            // Checks each level in order with a case-insensitive match; null or unmatched text
            // gives UNKNOWN, which is never compared itself. Example: "very active" returns
            // VERY_ACTIVE.
            return SEDENTARY.getStringValue().equalsIgnoreCase(value) ? SEDENTARY :
                    LIGHTLY_ACTIVE.getStringValue().equalsIgnoreCase(value) ? LIGHTLY_ACTIVE :
                            ACTIVE.getStringValue().equalsIgnoreCase(value) ? ACTIVE :
                                    VERY_ACTIVE.getStringValue().equalsIgnoreCase(value) ? VERY_ACTIVE :
                                            EXTREME.getStringValue().equalsIgnoreCase(value) ? EXTREME : UNKNOWN;
        }

        /**
         * Enum constructor.
         *
         * @param value string value
         */
        NormalLevel(final String value) {
            this.mValue = value;
        }

        /**
         * Get string value.
         *
         * @return string value
         */
        @JsonValue
        public String getStringValue() {
            return this.mValue;
        }

        /**
         * Internal code value.
         */
        private final String mValue;
    }


}
