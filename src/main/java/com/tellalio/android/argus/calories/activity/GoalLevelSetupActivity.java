/*
 * Lets the user pick one of five activity levels and saves the choice at once to the
 * "Calories_Weight" preferences under "calorie_goal_active". The two start overloads choose
 * between calorie mode and IHR mode. IHR mode changes the theme, colours, title and Next button
 * background. onCreate reads the launch flags, builds the five two-line radio buttons and restores
 * the saved level. Next forwards the same flags to GoalBodyDetailSetupActivity. A 10001 result
 * coming back from that chain closes this screen as well and passes the same code up to its own
 * caller.
 */
package com.tellalio.android.argus.calories.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Lets the user pick their activity level for the calorie goal:
 *  - Sedentary
 *  - Lightly Active
 *  - Active
 *  - Very Active
 *  - Extreme
 */
public class GoalLevelSetupActivity extends BaseFragmentActivity {

    private static final String LOG_TAG = GoalLevelSetupActivity.class.getSimpleName();
    private SharedPreferences sharedPreferences;
    private boolean isEditMode = false;
    /**
     * These flags come only from the intent extras read in onCreate. Each stays false when its key
     * is absent, so a calorie launch leaves the three IHR flags false and an IHR launch leaves the
     * edit and goals flags false.
     */
    private boolean isOpenedFromGoals = false;
    private boolean openedFromIHR = false;
    private boolean showCholestrolView = false;
    private boolean showSodiumView = false;

    public enum NormalLevel {
        UNKNOWN(null),
        SEDENTARY("Sedentary"), LIGHTLY_ACTIVE("Lightly Active"),
        ACTIVE("Active"), VERY_ACTIVE("Very Active"), EXTREME("Extreme");

        private final String value;

        private NormalLevel(String value) {
            this.value = value;
        }

        @JsonValue
        public String getStringValue() { return value; }
    }

    /**
     * This overload is the calorie-mode launch. The context must be an Activity, because it is
     * cast to one to start this screen with request code 0 and receive its result.
     */
    public static void start(Context context,Boolean isEditMode,Boolean isOpenedFromGoals) {
        Intent intent = new Intent(context, GoalLevelSetupActivity.class);
        intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY,isOpenedFromGoals);
        intent.putExtra(CaloriesManager.EDIT_MODE_KEY,isEditMode);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * This overload is the IHR-mode launch. It sets only the IHR and panel flags, so onCreate
     * picks the InstantHeartRate theme and IHR colours.
     */
    public static void start(Context context,Boolean openedFromIHR,Boolean showCholestrolView, Boolean showSodiumView) {
        Intent intent = new Intent(context, GoalLevelSetupActivity.class);
        intent.putExtra(CaloriesManager.OPENED_FROM_IHR,openedFromIHR);
        intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW,showCholestrolView);
        intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW,showSodiumView);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are copied into fields before any view is built, because the theme, the
        // colours and setRadioButton all branch on openedFromIHR.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey(CaloriesManager.EDIT_MODE_KEY))
                isEditMode = bundle.getBoolean(CaloriesManager.EDIT_MODE_KEY);
            if(bundle.containsKey(CaloriesManager.OPENED_FROM_GOALS_KEY))
                isOpenedFromGoals = bundle.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY);
            if(bundle.containsKey(CaloriesManager.OPENED_FROM_IHR))
                openedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR);
            if(bundle.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW))
                showCholestrolView = bundle.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW);
            if(bundle.containsKey(CaloriesManager.SHOW_SODIUM_VIEW))
                showSodiumView = bundle.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW);
        }

        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks up the mode's
        // styling.
        if(!openedFromIHR) {
            // Calories
            setTheme(R.style.Calories);
        }else{
            // IHR
            setTheme(R.style.InstantHeartRate);
        }
        setContentView(R.layout.fragment_goal_setup3);
        final TextView toolbarTextView = (TextView) findViewById(R.id.activity_with_fragment_toolbar_textview);
        final TextView textTitle = (TextView) findViewById(R.id.textTitle);
        final Button nextBtn = (Button) findViewById(R.id.nextbtn);

        initBackArrow();
        FillingView fillingView =  (FillingView)findViewById(R.id.main_menu_toolbars);
        fillingView.setVisibility(View.VISIBLE);

        TintDrawableHelper tintHelper = new TintDrawableHelper(this);
        // Each button gets its own drawable instance, so each one keeps its own checked state
        // instead of sharing one.
        Drawable sedentaryDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable lightlyActiveDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable activeDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable veryActiveDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable extremeDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);

        if(!openedFromIHR) {
            // Calories
            toolbarTextView.setText(getResources().getString(R.string.goal_setup));

            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color)
                    , ContextCompat.getColor(this, R.color.calories_color));
        }else{
            // IHR
            toolbarTextView.setText(getResources().getString(R.string.ihr_goal_setup));
            textTitle.setTextColor(ContextCompat.getColor(this,R.color.white));

            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black)
                    , ContextCompat.getColor(this, R.color.activity_main_background));

            nextBtn.setBackgroundResource(R.drawable.rounded_blue);

            sedentaryDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
            lightlyActiveDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
            activeDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
            veryActiveDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
            extremeDrawable = tintHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        }

        RadioButton radioButtonSedentary = (RadioButton) findViewById(R.id.radio_button_sedentary);
        // Removing the standard button drawable hides the left-hand circle. The radio indicator is
        // then shown on the right through the third (right) slot of
        // setCompoundDrawablesWithIntrinsicBounds below.
        radioButtonSedentary.setButtonDrawable(null);
        RadioButton radioButtonLightlyActive = (RadioButton) findViewById(R.id.radio_button_lightly_active);
        radioButtonLightlyActive.setButtonDrawable(null);
        RadioButton radioButtonActive = (RadioButton) findViewById(R.id.radio_button_active);
        radioButtonActive.setButtonDrawable(null);
        RadioButton radioButtonVeryActive = (RadioButton) findViewById(R.id.radio_button_very_active);
        radioButtonVeryActive.setButtonDrawable(null);
        RadioButton radioButtonExtreme = (RadioButton) findViewById(R.id.radio_button_extreme);
        radioButtonExtreme.setButtonDrawable(null);

        radioButtonSedentary.setCompoundDrawablesWithIntrinsicBounds(null, null, sedentaryDrawable, null);
        radioButtonLightlyActive.setCompoundDrawablesWithIntrinsicBounds(null, null, lightlyActiveDrawable, null);
        radioButtonActive.setCompoundDrawablesWithIntrinsicBounds(null, null, activeDrawable, null);
        radioButtonVeryActive.setCompoundDrawablesWithIntrinsicBounds(null, null, veryActiveDrawable, null);
        radioButtonExtreme.setCompoundDrawablesWithIntrinsicBounds(null, null, extremeDrawable, null);

        // Each label becomes two lines: the translated level name, then a fixed English
        // description in a smaller grey line.
        setRadioButton(radioButtonSedentary, getString(R.string.sedentary), "Little to no exercise. Minimal daily activity");
        setRadioButton(radioButtonLightlyActive, getString(R.string.lightly_active), "Light exercise 1-3 days/week. Busy lifestyle");
        setRadioButton(radioButtonActive, getString(R.string.active), "Moderate exercise 3-5 days/week");
        setRadioButton(radioButtonVeryActive, getString(R.string.very_active), "Hard exercise 6-7 days/week. Labor intensive job");
        setRadioButton(radioButtonExtreme, getString(R.string.extreme), "Non-stop training or very physically demanding job");

        // Next passes on whichever set of flags matched the launch mode. The same calorie event is
        // logged on every tap, after the next screen is started, whatever the mode.
        nextBtn.setOnClickListener(v -> {
            if(!openedFromIHR)
                GoalBodyDetailSetupActivity.start(v.getContext(),isEditMode,isOpenedFromGoals);
            else
                GoalBodyDetailSetupActivity.start(v.getContext(),openedFromIHR,showCholestrolView,showSodiumView);

            final CleverTapEventsLogger CT_LOGGER = new CleverTapEventsLogger();
            CT_LOGGER.logEvent("Calories Goal Setup - Activity Level");
        });

        sharedPreferences = getSharedPreferences("Calories_Weight", 0);
        final RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group_normal_level);
        // Each check change is written straight away with apply(), so the level is saved even if
        // the user leaves with the back arrow. Any id outside the five buttons, such as -1 when
        // the group is cleared, stores SEDENTARY.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_button_sedentary:
                    sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply();
                    break;
                case R.id.radio_button_lightly_active:
                    sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.LIGHTLY_ACTIVE.toString()).apply();
                    break;
                case R.id.radio_button_active:
                    sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.ACTIVE.toString()).apply();
                    break;
                case R.id.radio_button_very_active:
                    sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.VERY_ACTIVE.toString()).apply();
                    break;
                case R.id.radio_button_extreme:
                    sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.EXTREME.toString()).apply();
                    break;
                default:
                    sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply();
                    break;
            }
        });
        // The listener is registered before this restore, so checking the restored button writes
        // the value back. On a first run the missing key therefore becomes a stored "SEDENTARY".
        // The stored text must match a constant name once upper-cased, because valueOf throws
        // IllegalArgumentException for any other string.
        final NormalLevel savedNormal = NormalLevel.valueOf(sharedPreferences.getString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).toUpperCase());
        switch (savedNormal) {
            case LIGHTLY_ACTIVE:
                radioButtonLightlyActive.setChecked(true);
                break;
            case ACTIVE:
                radioButtonActive.setChecked(true);
                break;
            case VERY_ACTIVE:
                radioButtonVeryActive.setChecked(true);
                break;
            case EXTREME:
                radioButtonExtreme.setChecked(true);
                break;
            case SEDENTARY:
            default:
                radioButtonSedentary.setChecked(true);
                break;
        }
    }

    /**
     * The arrow glyph comes from the icon map key "arrow_left". Tapping it finishes this screen
     * without setting a result.
     */
    private void initBackArrow() {
        CenteredCustomFontView backArrowBtn = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        String unicodeArrow = MaterialDesignIconMap.getInstance().get("arrow_left").toString();
        backArrowBtn.setText(unicodeArrow);
        backArrowBtn.setOnClickListener(view -> GoalLevelSetupActivity.this.finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is handed back up unchanged so each setup screen in the chain closes in turn. Any
        // other result leaves this screen open for another choice.
        if(resultCode == 10001){
            setResult(10001);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the two-part label. For "Active" the first span covers 0..6 with the mode's text
     * colour and the dimen-based size. The second span starts at 6 and covers the newline plus the
     * description in grey.
     */
    private void setRadioButton(RadioButton radioButton, String upperText, String lowerText){
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        int start = spanTxt.length();
        spanTxt.append(upperText);

        int spanColor = 0;
        if(openedFromIHR)
            spanColor = ContextCompat.getColor(this,R.color.white);
        else
            spanColor = ContextCompat.getColor(this,R.color.calories_text);

        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended right at its end, so
        // the grey second part stays unstyled by the first span.
        spanTxt.setSpan(new ForegroundColorSpan(spanColor), start, start + upperText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextAppearanceSpan is given a null family and null colour lists, so it sets only the
        // style and pixel size. The colour from the ForegroundColorSpan above is left in place.
        spanTxt.setSpan(
                new TextAppearanceSpan(null,
                        Typeface.NORMAL, getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null),
                start, start + upperText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanColor = 0;
        // The leading newline is part of the grey span, which is why the span length is that of
        // spanText and not of lowerText.
        String spanText = "\n"+lowerText;
        start = spanTxt.length();
        spanTxt.append(spanText);

        if(openedFromIHR)
            spanColor = ContextCompat.getColor(this,R.color.grey_ihr_color);
        else
            spanColor = ContextCompat.getColor(this,R.color.grey_colortxt);

        spanTxt.setSpan(new ForegroundColorSpan(spanColor), start, start + spanText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        radioButton.setText(spanTxt);
    }

}
