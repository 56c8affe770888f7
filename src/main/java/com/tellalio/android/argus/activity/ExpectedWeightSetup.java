/*
 * Collects a target body weight, stores it in the "Calories_Weight" preferences under
 * "calorie_gain_lose_weight", then opens either DetailedSetup or WeightLoseGainSetup. onCreate
 * starts the profile lookup and wires the Next button. onRetrieved fills the field from the stored
 * value and checks the radio button that matches the profile's units. onResume installs the
 * listener that rewrites the entry when the unit is switched. mUserProfile and unitsType are
 * shared by these callbacks, and until onRetrieved supplies a profile with a weight, Next saves
 * the value but opens no screen.
 */
package com.tellalio.android.argus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ExpectedWeightSetup extends AppCompatActivity implements UserProfileRetriever.UserRetrieveListener {
    @BindView(R.id.nextbtn) protected Button next;
    @BindView(R.id.weightvalue) protected EditText weightvalue;
    @BindView(R.id.radio0) protected RadioButton radioKG;
    @BindView(R.id.radio2) protected RadioButton radioLBS;
    @BindView(R.id.radioGroup) protected RadioGroup radioGroup;
    /**
     * Preference key under which onPause records this class name.
     */
    private static String LAST_ACTIVITY = "lastActivity";
    DecimalFormat format ;
    private SettingsHelper mSettingsHelper;
    private Float weightData;
    /**
     * Stored weight read back from preferences, where 0 means nothing has been saved yet.
     */
    private Float weightValueData;
    private SharedPreferences mSharedPreferences;
    private UserProfile mUserProfile;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Chooses the converter in getUnitConverter; every shown call to it sets this to IMPERIAL
     * right before.
     */
    private UnitsType unitsType;
    /**
     * Rounds entries to at most one decimal before they are parsed again, e.g. 72.46 formats as
     * "72.5" and 72.0 as "72".
     */
    private NumberFormat nf;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_expected_weight_setup);
        ButterKnife.bind(this);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        weightvalue.setTypeface(myFont);

         format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);

        mSettingsHelper = new SettingsHelper(this);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        // The listener is set before retrieve so the resulting profile reaches onRetrieved; four
        // sources are passed: saved state, the intent extra, the logged-in source and the
        // not-logged-in source.
        mUserProfileRetriever.retrieve(UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"), UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"), UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        mSharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);


        // The 0.0f default means an unset key and a stored 0 both show as an empty field.
        weightValueData = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0.0f);

        if (weightValueData == 0){
            weightvalue.setText("");
        }

        if(weightvalue.getText().length() > 0) {
            weightData = Float.valueOf(weightvalue.getText().toString());
            weightvalue.setSelection(weightvalue.getText().length());
        }
        nf = NumberFormatUtils.newInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);

        next.setOnClickListener(view -> {
            // Only an empty field or the exact text "." or "0" is rejected here; other text goes
            // on to be parsed.
            if(weightvalue.length() < 1){
                new DialogUtils(this).showAlertDialog(getString(R.string.confirm_body_weight), ExpectedWeightSetup.this);
            }else if(weightvalue.getText().toString().equalsIgnoreCase(".") || weightvalue.getText().toString().equalsIgnoreCase("0"))
            {
                new DialogUtils(this).showAlertDialog("Enter Valid Weight.", ExpectedWeightSetup.this);
            }else {
                // The raw entry is saved first and then overwritten by whichever unit branch runs
                // below.
                if (weightvalue.getText().length() > 0) {
                    weightData = DateUtils.tryParseFloat(weightvalue.getText().toString());

                    mSharedPreferences.edit().putFloat("calorie_gain_lose_weight", weightData).apply();

                }

                if (radioKG.isChecked()) {
                    // For kilograms the entry is only rounded before saving, e.g. 72.46 is stored
                    // as 72.5.
                    Float v = DateUtils.tryParseFloat(weightvalue.getText().toString().trim()).floatValue();
                    Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();

                    mSharedPreferences.edit().putFloat("calorie_gain_lose_weight", userWeight).apply();
                    if(mUserProfile != null) {
                        mUserProfile.setUnits(UnitsType.METRIC);
                        UserProfileManager.setLoggedUserProfile(mUserProfile);
                    }
                } else {
                    // For pounds the rounded entry goes through convertToSIUnits, so the stored
                    // value is in SI units rather than the number that was typed.
                    unitsType = UnitsType.IMPERIAL;
                    Float v = Float.valueOf(weightvalue.getText().toString().trim()).floatValue();
                    Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();
                    UnitsConverter unitsConverter = getUnitConverter();
                    Double mCurrentValue = unitsConverter.convertToSIUnits(userWeight);
                    mSharedPreferences.edit().putFloat("calorie_gain_lose_weight", mCurrentValue.floatValue()).apply();
                    if(mUserProfile != null) {
                        mUserProfile.setUnits(UnitsType.IMPERIAL);
                        UserProfileManager.setLoggedUserProfile(mUserProfile);
                    }
                }

                // Reading back and rounding to one decimal puts the stored value at the same
                // precision as the rounded profile weight it is compared with.
                weightValueData = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0.0f);

                weightValueData = DateUtils.tryParseFloat(nf.format(weightValueData));

                if(mUserProfile != null && mUserProfile.getWeight() != null) {

                    // If the rounded values are equal, e.g. profile 80.04 and entry 80,
                    // calories_per_week is set to 0 and DetailedSetup opens. Any other difference
                    // opens WeightLoseGainSetup.
                    if(Float.compare(weightValueData, DateUtils.tryParseFloat(nf.format(mUserProfile.getWeight())).floatValue()) == 0) {

                        mSharedPreferences.edit().putFloat("calories_per_week", 0).apply();
                        KeyboardUtils.hideSoftKeyboard(weightvalue);

                        Intent intent = new Intent(ExpectedWeightSetup.this, DetailedSetup.class);
                        // Request code 0 is not checked; onActivityResult acts only on the result
                        // code.
                        startActivityForResult(intent, 0);
                    } else {
                        KeyboardUtils.hideSoftKeyboard(weightvalue);
                        Intent intent = new Intent(ExpectedWeightSetup.this, WeightLoseGainSetup.class);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.system_bar_color), ContextCompat.getColor(this, R.color.system_bar_color));

        initBackArrow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child finishing with result 10001 makes this screen return 10001 too and close, so a
        // chain of setup screens closes together.
        switch(resultCode) {
            case 10001:
                this.setResult(10001);
                this.finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open on every resume, not just the first.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        // Registered in onResume, so radio checks made by onRetrieved before the first resume do
        // not rewrite the text; each resume replaces the previous listener.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // check which unit button is selected
                if(checkedId == R.id.radio0) {
                    radioKG.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this, R.color.label_color));
                    radioLBS.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this, R.color.light_grey_color));
                    unitsType = UnitsType.IMPERIAL;

                    // The entry is parsed, rounded to one decimal, passed through convertToSIUnits
                    // and written back as the full double text.
                    if(weightvalue.getText().length() > 0) {
                        Float v = DateUtils.tryParseFloat(weightvalue.getText().toString()).floatValue();
                        Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();
                        UnitsConverter unitsConverter = getUnitConverter();
                        double mCurrentValue = unitsConverter.convertToSIUnits(userWeight);
                        // String concatenation with a double uses Double.toString, so the field
                        // can show many digits rather than the one-decimal form.
                        weightvalue.setText(""+mCurrentValue);
                        if(weightvalue.getText().length() > 0)
                            weightvalue.setSelection(weightvalue.getText().length());
                    }
                } else if(checkedId == R.id.radio2) {
                    radioLBS.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this, R.color.label_color));
                    radioKG.setTextColor(ContextCompat.getColor(ExpectedWeightSetup.this, R.color.light_grey_color));
                    unitsType = UnitsType.IMPERIAL;

                    if(weightvalue.getText().length() > 0) {
                        Float v = DateUtils.tryParseFloat(weightvalue.getText().toString()).floatValue();
                        Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();
                        UnitsConverter unitsConverter = getUnitConverter();

                        // With a profile weight available, the code below chooses between
                        // converting the entry and converting the stored profile weight.
                        if((mUserProfile != null) && (mUserProfile.getWeight() != null)) {
                            double mCurrentValue;
                            // If the entry differs from the profile weight by more than 1, the entry is
                            // converted. Otherwise the profile weight is used. E.g. profile 80
                            // with entry 70 converts 70; entry 79.5 shows the converted 80.
                            if (Math.abs(mUserProfile.getWeight() - v) > 1) {
                                mCurrentValue = unitsConverter.convertFromSIUnits(userWeight);
                            } else {
                                mCurrentValue = unitsConverter.convertFromSIUnits(mUserProfile.getWeight());
                            }
                            weightvalue.setText(""+mCurrentValue);
                            if (weightvalue.getText().length() > 0)
                                weightvalue.setSelection(weightvalue.getText().length());
                        } else {
                            // Without a profile weight, the rounded entry is converted directly.
                            double mCurrentValue = unitsConverter.convertFromSIUnits(userWeight);
                            weightvalue.setText(""+mCurrentValue);
                            if (weightvalue.getText().length() > 0)
                                weightvalue.setSelection(weightvalue.getText().length());
                        }
                    }
                }
            }
        });
    }

    private UnitsConverter getUnitConverter() {
        return ConvertersUtils.getWeightConverter(unitsType);
    }

    /**
     * The back arrow's glyph comes from the icon map key "arrow_left", and tapping it closes the
     * screen through finish.
     */
    private void initBackArrow() {
        CenteredCustomFontView arrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        arrow.setOnClickListener(view -> {
                finish();
        });
    }

    @Override
    public void finish() {
        // Overriding finish gives the back arrow, the back button and the 10001 result path the
        // same fade transition.
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // Routing back through finish keeps the fade animation.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the class name is saved before the pause completes.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_ACTIVITY, getClass().getName());
        editor.commit();

    }

    @Override
    protected void onDestroy() {
        mUserProfileRetriever = null;
        mSettingsHelper = null;
        super.onDestroy();
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // A profile that arrives after the activity is gone or finishing is ignored, so no views
        // are touched.
        if(!ContextUtils.isGoneOrFinishing(this)) {
            mUserProfile = userProfile;
            mSettingsHelper.setUserProfile(mUserProfile);
            // The field is filled from the stored preference, not from the profile, e.g. a stored
            // 72.5 shows as "72.5".
            weightValueData = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0.0f);

            if (weightValueData == 0) {
                weightvalue.setText("");
            } else {
                weightvalue.setText("" + weightValueData);
            }

            if (weightvalue.getText().length() > 0) {
                weightvalue.setSelection(weightvalue.getText().length());
            }

            // A missing profile or missing units falls back to UnitsType.DEFAULT.
            unitsType = mUserProfile != null ? (mUserProfile.getUnits() != null ? mUserProfile.getUnits() : UnitsType.DEFAULT) : UnitsType.DEFAULT;

            if(unitsType != null) {
                if (unitsType == UnitsType.METRIC) {
                    // The button and its colours change only when it is not already checked. If
                    // the onResume listener is registered by then, checking it also fires that
                    // listener and rewrites the shown value.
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
    }
}
