/*
 * Activity where the user types their current weight and picks kg or lbs; it does no parsing
 * itself but hands text and events to ActualWeightPresenter. onCreate binds the views and builds
 * the presenter with a formatter of at most two fraction digits and the "Calories_Weight"
 * preferences. It then calls presenter.onCreate, whose callbacks fill the field and radios.
 * Tapping the bottom layout sends the raw text and whether kg is checked; on success
 * callNextIntent opens ExpectedWeightSetup with a "UnitType" extra of "kg" or "lbs". onResume,
 * radio changes and onDestroy are forwarded to the presenter, and onPause records this class under
 * LAST_ACTIVITY.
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
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.NumberFormat;

public class ActualWeightSetup extends BaseOnboardingActivity implements ActualWeightContract.View {

    /**
     * Bound through a different R class than the other views; BaseOnboardingActivity disables it
     * through getNextButton when another screen starts and enables it again on resume.
     */
    @BindView(com.tellalio.android.caloriesbuddy.R.id.next)
    protected TextView next;
    @BindView(R.id.weightvalue)
    protected EditText weightvalue;
    @BindView(R.id.radioKG)
    protected RadioButton radioKG;
    @BindView(R.id.radioLBS)
    protected RadioButton radioLBS;
    @BindView(R.id.radioGroup)
    protected RadioGroup radioGroup;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    private ActualWeightContract.Presenter presenter;
    private DialogUtils dialogUtils;

    /**
     * Convenience starter that adds no extras to the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActualWeightSetup.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_actual_weight_setup);
        // Views are bound after setContentView and before setFont and setWeight, which both touch
        // weightvalue.
        ButterKnife.bind(this);
        dialogUtils = new DialogUtils(this);

        setFont();
        // Runs before the presenter fills the field, so it only moves the cursor if the text is
        // already non-empty.
        setWeight();

        NumberFormat numberFormat = getNumberFormat();
        SharedPreferences sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);

        // Created after binding because presenter.onCreate may call view methods such as
        // setWeightValue right away.
        presenter = new ActualWeightPresenter(this, this, numberFormat, sharedPreferences);
        presenter.onCreate();

        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.calories_color);
        ColorUtils.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.calories_color),
                ContextCompat.getColor(this, R.color.calories_color));

        // The click target is the bottom layout, not the next view; if radioKG is not checked, the
        // presenter treats the value as pounds.
        bottomlayout.setOnClickListener(v -> presenter.onNextClick(weightvalue.getText().toString(), radioKG.isChecked()));

    }

    private void setFont() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        weightvalue.setTypeface(typeface);
    }

    private void setWeight() {
        if (weightvalue.getText().length() > 0) {
            weightvalue.setSelection(weightvalue.getText().length());
        }
        weightvalue.setFocusable(true);
        weightvalue.setSelected(true);
    }

    private NumberFormat getNumberFormat() {
        NumberFormat numberFormat = NumberFormatUtils.newInstance();
        // Rounds to at most two decimals and drops trailing zeros, so 70.126 formats as "70.13"
        // and 70.0 as "70".
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(0);
        return numberFormat;
    }

    @Override
    public void showAlertDialog(String message) {
        dialogUtils.showAlertDialog(message, this);
    }

    @Override
    public void callNextIntent(UnitsType unitsType) {
        Intent intent = new Intent(this, ExpectedWeightSetup.class);
        // Any unit other than METRIC, including null, sends "lbs".
        intent.putExtra("UnitType", unitsType == UnitsType.METRIC ? "kg" : "lbs");
        startActivity(intent);
    }

    @Override
    public void initBackArrow() {
        CenteredCustomFontView returnBtn = (CenteredCustomFontView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        returnBtn.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        returnBtn.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume re-enables the next button before the presenter opens the keyboard and
        // sets the radio listener.
        presenter.onResume();
    }

    @Override
    public View getNextButton() {
        return next;
    }

    @Override
    public void setWeightValue(UserProfile userProfile) {
        if (userProfile != null && userProfile.getWeight() != null) {
            // The stored weight is shown as String.valueOf of the Double, for example 72.5 as
            // "72.5", with no conversion to the selected unit; the cursor then goes to the end.
            weightvalue.setText(String.valueOf(userProfile.getWeight()));
            weightvalue.setSelection(weightvalue.getText().length());
        }
    }

    @Override
    public void updateWeightValue(double weight, UnitsType unitsType) {
        // The raw double is shown unformatted; the radio for the given unit is checked, and
        // checking one that is already checked fires no change event.
        weightvalue.setText(String.valueOf(weight));
        if (weightvalue.getText().length() > 0) {
            weightvalue.setSelection(weightvalue.getText().length());
        }
        if (unitsType != null) {
            if (unitsType == UnitsType.METRIC) {
                radioKG.setChecked(true);
            } else {
                radioLBS.setChecked(true);
            }
        }
    }

    @Override
    public void setRadioButtonColor(int kg, int lbsColor) {
        radioKG.setTextColor(ContextCompat.getColor(this, kg));
        radioLBS.setTextColor(ContextCompat.getColor(this, lbsColor));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Hides the soft keyboard that onResume forced open.
        KeyboardUtils.hideSoftKeyboard(weightvalue);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, so it gets the fade transition set in finish.
        finish();
    }

    @Override
    public void updateRadioButtons(UnitsType unitsType) {
        // A null unit leaves the radios unchanged, and colours are only set when the matching
        // radio was not yet checked.
        if (unitsType != null) {
            if (unitsType == UnitsType.METRIC) {
                if (!radioKG.isChecked()) {
                    radioKG.setChecked(true);
                    radioKG.setTextColor(ContextCompat.getColor(this, R.color.label_color));
                    radioLBS.setTextColor(ContextCompat.getColor(this, R.color.light_grey_color));
                }
            } else if (unitsType == UnitsType.IMPERIAL) {
                if (!radioLBS.isChecked()) {
                    radioLBS.setChecked(true);
                    radioLBS.setTextColor(ContextCompat.getColor(this, R.color.label_color));
                    radioKG.setTextColor(ContextCompat.getColor(this, R.color.light_grey_color));
                }
            }
        }
    }

    @Override
    public void setupRadioCheckedListener() {
        // Maps the checked id to a unit and passes the current text, which still holds the value
        // in the previous unit.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioKG) {
                presenter.onUnitChanged(UnitsType.METRIC, weightvalue.getText().toString());
            } else if (checkedId == R.id.radioLBS) {
                presenter.onUnitChanged(UnitsType.IMPERIAL, weightvalue.getText().toString());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously; CompletionSetup removes this key once onboarding is
        // complete.
        editor.putString(LAST_ACTIVITY, this.getClass().getName());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the profile subscription and drops the presenter's references to this activity.
        presenter.onDestroy();
    }

}
