/*
 * Lets the user pick one of five activity levels, each shown as a radio button with a colored
 * title and a grey description line. onCreate binds views, styles the buttons, creates the
 * presenter over the "Calories_Weight" preferences and restores the saved level, while the
 * presenter calls back into initBackArrow, radioCheckedListener and callNextIntent. The level is
 * kept under "calorie_goal_active" as an enum constant name, written by the presenter and read by
 * updateRadioLevel. Both the back key and the toolbar arrow leave through finish, which adds a
 * fade.
 */
package com.tellalio.android.argus.onboarding;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.caloriesbuddy.R;
import com.facebook.appevents.AppEventsLogger;

public class LevelsSetup extends BaseOnboardingActivity implements LevelSetUpContract.View {


    private AppEventsLogger mEventsLogger;
    /**
     * Display label of the level last restored by updateRadioLevel; it starts as the sedentary
     * label.
     */
    private String selectedLevel = "Sedentary";
    private SharedPreferences mSharedPreferences;
    private LevelSetUpContract.Presenter presenter;
    /**
     * next and toolbar_back_arrow come from the imported R class; every other resource here is
     * named through the argus R class in full.
     */
    @BindView(R.id.next)
    protected TextView next;
    @BindView(com.tellalio.android.argus.R.id.radio_button_sedentary)
    protected RadioButton radioSedentary;
    @BindView(com.tellalio.android.argus.R.id.radio_button_lightly_active)
    protected RadioButton radioLightlyActive;
    @BindView(com.tellalio.android.argus.R.id.radio_button_active)
    protected RadioButton radioActive;
    @BindView(com.tellalio.android.argus.R.id.radio_button_very_active)
    protected RadioButton radioVeryActive;
    @BindView(com.tellalio.android.argus.R.id.radio_button_extreme)
    protected RadioButton radioExtreme;
    @BindView(com.tellalio.android.argus.R.id.radio_group_normal_level)
    protected RadioGroup radioGroupSnooze;
    @BindView(com.tellalio.android.argus.R.id.nextbtnLayout)
    protected LinearLayout nextbtnLayout;


    public static void start(Context context) {
        Intent starter = new Intent(context, LevelsSetup.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme, transition and layout are set before ButterKnife.bind, which needs the content
        // view to find the annotated views.
        setTheme(com.tellalio.android.argus.R.style.Calories);
        overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
        setContentView(com.tellalio.android.argus.R.layout.activity_level_setup);
        ButterKnife.bind(this);
        mEventsLogger = AppEventsLogger.newLogger(this);
        ColorUtils.setStatusBarColor(this,
                ContextCompat.getColor(this, com.tellalio.android.argus.R.color.calories_color),
                ContextCompat.getColor(this, com.tellalio.android.argus.R.color.calories_color));
        // Button drawables and text must come after binding, since they act on the bound radio
        // fields.
        setRadioButtonDrawables(new TintDrawableHelper(this));
        setRadioButtonText();
        mSharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);

        // The presenter gets the same preferences object, so the levels it writes are the ones
        // read back on the next line and on later launches.
        presenter = new LevelSetUpPresenter(this, this, mSharedPreferences, new UserProfileRetriever());
        presenter.onCreate();
        // Runs after presenter.onCreate. If the profile was already delivered and the listener
        // installed, checking a button here makes the presenter write the same level back. The
        // default string is the enum name, matching what the presenter stores.
        updateRadioLevel(mSharedPreferences.getString("calorie_goal_active", NormalLevel.SEDENTARY.toString()));

        // The click goes to the presenter, which needs the profile from its onCreate subscription
        // to compute the budget.
        nextbtnLayout.setOnClickListener(v -> presenter.onNextClick());
    }

    private void updateRadioLevel(String activityLevel) {
        // valueOf expects a constant name such as VERY_ACTIVE. toUpperCase lets a lower-case name
        // through, but a display string like "Very Active" or any other text throws
        // IllegalArgumentException.
        NormalLevel normalLevel = NormalLevel.valueOf(activityLevel.toUpperCase());
        switch (normalLevel) {
            case SEDENTARY:
                radioSedentary.setChecked(true);
                selectedLevel = "Sedentary";
                break;
            case LIGHTLY_ACTIVE:
                radioLightlyActive.setChecked(true);
                selectedLevel = "Lightly Active";
                break;
            case ACTIVE:
                radioActive.setChecked(true);
                selectedLevel = "Active";
                break;
            case VERY_ACTIVE:
                radioVeryActive.setChecked(true);
                selectedLevel = "Very Active";
                break;
            case EXTREME:
                radioExtreme.setChecked(true);
                selectedLevel = "Extreme";
                break;
            // Only UNKNOWN reaches here; it checks sedentary but leaves selectedLevel unchanged.
            default:
                radioSedentary.setChecked(true);
                break;
        }

    }

    private void setRadioButtonDrawables(TintDrawableHelper tintDrawableHelper) {
        // Five separate drawables are made because one Drawable object keeps a single set of
        // bounds and state and cannot be shared by several views at once.
        Drawable radioDrawable1 = tintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable radioDrawable2 = tintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable radioDrawable3 = tintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable radioDrawable4 = tintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);
        Drawable radioDrawable5 = tintDrawableHelper.getControlDrawable(null, null, null, com.tellalio.android.argus.R.drawable.abc_btn_radio_material);

        // Removing the standard button image and placing the tinted one as the right compound
        // drawable moves the radio circle to the end of the text.
        radioSedentary.setButtonDrawable(null);
        radioLightlyActive.setButtonDrawable(null);
        radioActive.setButtonDrawable(null);
        radioVeryActive.setButtonDrawable(null);
        radioExtreme.setButtonDrawable(null);
        radioSedentary.setCompoundDrawablesWithIntrinsicBounds(null, null, radioDrawable1, null);
        radioLightlyActive.setCompoundDrawablesWithIntrinsicBounds(null, null, radioDrawable2, null);
        radioActive.setCompoundDrawablesWithIntrinsicBounds(null, null, radioDrawable3, null);
        radioVeryActive.setCompoundDrawablesWithIntrinsicBounds(null, null, radioDrawable4, null);
        radioExtreme.setCompoundDrawablesWithIntrinsicBounds(null, null, radioDrawable5, null);
    }

    private void setRadioButtonText() {
        String sedentaryTitle = getString(com.tellalio.android.argus.R.string.sedentary);
        String sedentaryDescription = getString(com.tellalio.android.argus.R.string.sedentary_activity);
        setRadioButton(radioSedentary, sedentaryTitle, sedentaryDescription);
        String lightlyActiveTitle = getString(com.tellalio.android.argus.R.string.lightly_active);
        String lightlyActiveDescription = getString(com.tellalio.android.argus.R.string.lightly_active_activity);
        setRadioButton(radioLightlyActive, lightlyActiveTitle, lightlyActiveDescription);
        String activeTitle = getString(com.tellalio.android.argus.R.string.active);
        String activeDescription = getString(com.tellalio.android.argus.R.string.active_activity);
        setRadioButton(radioActive, activeTitle, activeDescription);
        String veryActiveTitle = getString(com.tellalio.android.argus.R.string.very_active);
        String veryActiveDescription = getString(com.tellalio.android.argus.R.string.very_active_activity);
        setRadioButton(radioVeryActive, veryActiveTitle, veryActiveDescription);
        String extremeTitle = getString(com.tellalio.android.argus.R.string.extreme);
        String extremeDescription = getString(com.tellalio.android.argus.R.string.extreme_activity);
        setRadioButton(radioExtreme, extremeTitle, extremeDescription);
    }

    @Override
    public View getNextButton() {
        return next;
    }

    @Override
    public void callNextIntent(UserProfile userProfile) {
        StepsGoalActivity.Companion.start(this, "steps", null);
    }


    @Override
    public void initBackArrow() {
        // The cast assumes the layout's back-arrow view is a CenteredCustomFontView; the arrow is
        // drawn as text taken from the icon map.
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(v -> finish());
    }

    @Override
    public void radioCheckedListener() {
        // Every checked change, including those caused by setChecked in code, is forwarded to the
        // presenter by view id.
        radioGroupSnooze.setOnCheckedChangeListener((radioGroup, checkedId) -> presenter.onRadioButtonCheckChange(checkedId));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation; both back
        // navigation paths come through here.
        overridePendingTransition(com.tellalio.android.argus.R.anim.fadein, com.tellalio.android.argus.R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Builds "title\ndescription" with separate color and size spans. For title "Active" (length
     * 6) and description "Moderate", the title spans cover 0 to 6; the description becomes
     * "\nModerate" and its spans cover 6 to 15.
     */
    private void setRadioButton(RadioButton radioButton, String title, String description) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        int start = spanBuilder.length();
        spanBuilder.append(title);
        spanBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.calorie_color)), start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources().getDimensionPixelSize(com.tellalio.android.argus.R.dimen.calories_goal_setup_span_dimen), null, null), start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The leading newline puts the description on its own line and is counted inside the
        // description's spans.
        description = "\n" + description;
        start = spanBuilder.length();
        spanBuilder.append(description);
        spanBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.tellalio.android.argus.R.color.grey_colortxt)), start, start + description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources().getDimensionPixelSize(com.tellalio.android.argus.R.dimen.calories_goal_setup_span1_dimen), null, null), start, start + description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioButton.setText(spanBuilder);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // commit writes synchronously, so the name of the last paused screen is stored before the
        // activity can be killed in the background.
        editor.putString("lastActivity", getClass().getName());
        editor.commit();
    }
}
