/*
 * Activity that shows the expected-weight input with a kg/lbs radio pair and hands every decision
 * to ExpectedWeightPresenter, acting as its View. onCreate reads an optional "UnitType" extra,
 * binds views and opens the "Calories_Weight" preferences. It then builds the presenter with those
 * preferences and a one-decimal number format. The presenter calls back into the view methods to
 * fill the field, set the radios and navigate. The radio listener is attached from the presenter's
 * onResume, after onCreate has checked a radio, and onPause records this screen as "lastActivity"
 * in the same preferences file.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ExpectedWeightSetup extends BaseOnboardingActivity implements ExpectedWeightContract.View{

    @BindView(R.id.radioLBS)
    protected RadioButton radioLBS;
    @BindView(R.id.radioKG)
    protected RadioButton radioKG;
    /**
     * The next button and back arrow ids come from the com.tellalio.android.caloriesbuddy R class,
     * the other views from the argus R class.
     */
    @BindView(com.tellalio.android.caloriesbuddy.R.id.next)
    protected TextView next;
    @BindView(R.id.weightvalue)
    protected EditText weightvalue;
    @BindView(R.id.radioGroup)
    protected RadioGroup radioGroup;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    DecimalFormat format;

    private SharedPreferences mSharedPreferences;
    /**
     * Weight read from preferences in onCreate, used only to decide whether setWeight clears the
     * field.
     */
    private Float WeightvalueData;
    private DialogUtils dialogUtils;

    /**
     * Intent extra key, and the value that selects metric units when compared ignoring case.
     */
    private static String UNIT_TYPE = "UnitType";
    private static String KG_UNIT = "kg";
    private UnitsType unitsType;
    private ExpectedWeightContract.Presenter presenter;


    public static void start(Context context) {

        Intent startIntent = new Intent(context, ExpectedWeightSetup.class);
        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_expected_weight_setup);
        ButterKnife.bind(this);

        dialogUtils = new DialogUtils(this);

        // "kg" in any case selects METRIC and any other non-null value selects IMPERIAL. A missing
        // extra leaves unitsType null, so the presenter takes the units from the user profile.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(UNIT_TYPE)) {
                String type = extras.getString(UNIT_TYPE);
                if (type != null) {
                    if (type.equalsIgnoreCase(KG_UNIT)) {
                        unitsType = UnitsType.METRIC;
                    } else {
                        unitsType = UnitsType.IMPERIAL;
                    }
                }
            }
        }

        // With a null unitsType this returns at once; the presenter calls it again after the
        // profile loads.
        updateRadioButtons(unitsType);

        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.white);

        weightvalue.setFocusable(true);
        weightvalue.setSelected(true);
        setFont();
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);

        // Mode 0 is Context.MODE_PRIVATE. The same file holds the saved weight and the
        // "lastActivity" entry written in onPause.
        mSharedPreferences = getSharedPreferences(
                "Calories_Weight", 0);

        WeightvalueData = mSharedPreferences.getFloat(
                "calorie_gain_lose_weight", 0.0f);

        setWeight();

        NumberFormat numberFormat = getNumberFormat();

        ColorUtils.setStatusBarColor(
                this, ContextCompat.getColor(ExpectedWeightSetup.this, R.color.calories_color),
                ContextCompat.getColor(ExpectedWeightSetup.this, R.color.calories_color));

        // The presenter receives this activity as both Context and View; its onCreate has to come
        // after the views are bound because its callbacks write to them.
        presenter = new ExpectedWeightPresenter(this, this, mSharedPreferences,
                new UserProfileRetriever(), numberFormat, unitsType);
        presenter.onCreate();

        // The whole bottom layout acts as the next button; the KG radio's checked state tells the
        // presenter whether the text is metric.
        bottomlayout.setOnClickListener(
                v -> presenter.onNextClick(weightvalue.getText().toString(), radioKG.isChecked()));
    }

    private void setFont() {
        Typeface weightvalueTypeFace = Typeface.createFromAsset(
                getAssets(), "fonts/roboto_medium.ttf");
        weightvalue.setTypeface(weightvalueTypeFace);
    }

    /**
     * At most one and at least zero fraction digits, so 72.46 formats as 72.5 and 70.0 as 70; the
     * presenter rounds every parsed weight through this.
     */
    private NumberFormat getNumberFormat() {
        NumberFormat numberFormat = NumberFormatUtils.newInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(0);
        return numberFormat;
    }

    private void setWeight() {
        // Only clears the field for a stored 0; a nonzero value is filled in later by the
        // presenter through setWeightValue.
        if (WeightvalueData == 0.0f) {
            weightvalue.setText("");
        }
        setCursorPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public View getNextButton() {
        return next;
    }

    @Override
    public void showAlertDialog(String errorUpdatingData) {
        dialogUtils.showAlertDialog(errorUpdatingData, this);
    }

    @Override
    public void callNextIntent(int nextClass) {

        // The keyboard is hidden before leaving because the presenter's onResume forces it open.
        KeyboardUtils.hideSoftKeyboard(weightvalue);
        Class nextActivity = null;
        try {

            // Maps the presenter's screen codes to DetailedSetup or WeightLoseGainSetup; any other
            // code leaves nextActivity null.
            if (nextClass == ExpectedWeightPresenter.CLASS_DETAILED_SETUP) {
                nextActivity = Class.forName(
                        DetailedSetup.class.getName());
            } else if (nextClass == ExpectedWeightPresenter.CLASS_LOSEGAIN_SETUP) {
                nextActivity = Class.forName(
                        WeightLoseGainSetup.class.getName());
            }
        } catch (ClassNotFoundException e) {
            Log.e("TAG", "Exception " + e.getMessage());
        }

        startActivity(new Intent(this, nextActivity));
    }

    @Override
    public void initBackArrow() {
        CenteredCustomFontView closeButton = findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);

        closeButton.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        closeButton.setOnClickListener(v -> finish());
    }

    @Override
    public void setWeightValue(Float weightValue) {
        // 0 means no saved weight and shows an empty field; other values show Float's text, e.g.
        // 72.5f as "72.5".
        if (weightValue == 0.0f) {
            weightvalue.setText("");
        } else {
            weightvalue.setText("" + weightValue);
        }
        setCursorPosition();
    }

    @Override
    public void updateWeightValue(String weightValue, UnitsType unitType) {
        weightvalue.setText(weightValue);
        setCursorPosition();
    }

    private void setCursorPosition() {
        // Puts the caret after the last character so typing continues at the end; an empty field
        // is left alone.
        if (weightvalue.getText().length() > 0) {
            weightvalue.setSelection(weightvalue.getText().length());
        }
    }

    @Override
    public void setRadioButtonColor(int activeColor, int inActiveColor) {

        radioKG.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this, activeColor));
        radioLBS.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this, inActiveColor));
    }

    @Override
    public void updateRadioButtons(UnitsType unitType) {

        // A null unit means none was requested, so the radios stay as laid out.
        if (unitType == null) {
            return;
        }

        if (unitType == UnitsType.METRIC) {
            // Colours change only when the button was not already checked, so re-applying the
            // current unit leaves them as they are.
            if (!radioKG.isChecked()) {
                radioKG.setChecked(true);
                radioKG.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this,
                        R.color.label_color));

                radioLBS.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this,
                        R.color.light_grey_color));
            }
        } else {
            if (unitType == UnitsType.IMPERIAL) {
                if (!radioLBS.isChecked()) {
                    radioLBS.setChecked(true);
                    radioLBS.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this,
                            R.color.label_color));
                    radioKG.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this,
                            R.color.light_grey_color));
                }
            }
        }
    }

    @Override
    public void setupRadioCheckedListener() {
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.radioKG) {
                presenter.onUnitChanged(UnitsType.METRIC, weightvalue.getText().toString());

            } else if (checkedId == R.id.radioLBS) {
                presenter.onUnitChanged(UnitsType.IMPERIAL, weightvalue.getText().toString());
            }
        });
    }

    /**
     * Applies the same fade transition on every exit, including the back arrow and the back press.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the entry is stored before the activity can be stopped.
        SharedPreferences.Editor spedit = mSharedPreferences.edit();
        spedit.putString("lastActivity", this.getClass().getName());
        spedit.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter dispose its profile subscription and drop its references to this
        // activity.
        presenter.onDestroy();
    }
}
