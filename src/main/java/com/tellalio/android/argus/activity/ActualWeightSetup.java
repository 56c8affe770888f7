/*
 * Collects the user's current body weight in kilograms or pounds, then moves on to
 * ExpectedWeightSetup. On create, a UserProfileRetriever is asked for a profile from the saved
 * state, the launching intent, the logged-in user or a not-logged fallback. Its onRetrieved
 * callback keeps the profile, fills the field and checks the matching unit radio. Toggling the
 * radio rewrites the typed number in the other unit. The next button stores the weight, converting
 * pound entries to SI units, together with the chosen unit on the logged profile.
 */
package com.tellalio.android.argus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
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

import java.text.NumberFormat;

public class ActualWeightSetup extends AppCompatActivity implements UserProfileRetriever.UserRetrieveListener{
    @BindView(R.id.nextbtn) protected Button next;
    @BindView(R.id.weightvalue)protected EditText weightvalue;
    @BindView(R.id.radio0)protected RadioButton radioKG;
    @BindView(R.id.radio2)protected RadioButton radioLBS;
    @BindView(R.id.radioGroup)protected RadioGroup radioGroup;
    /**
     * Unit system the weight converter is built for. It is set from the profile in onRetrieved and
     * forced to IMPERIAL before each pound/SI conversion, so getUnitConverter follows it.
     */
    private UnitsType unitsType;
    private UserProfile mUserProfile;
    private UserProfileRetriever mUserProfileRetriever;
    private SettingsHelper mSettingsHelper;
    /**
     * Key under which onPause records this screen's class name.
     */
    private static String LAST_ACTIVITY = "lastActivity";
    private SharedPreferences mSharedPreferences;

    /**
     * Shared formatter that rounds parsed entries to at most two decimals before they are stored
     * or converted.
     */
    private NumberFormat nf;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_actual_weight_setup);
        ButterKnife.bind(this);

        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "fonts/roboto_medium.ttf");
        weightvalue.setTypeface(myFont);

        //sets the cursor to the end of any existing text
        if (weightvalue.getText().length() > 0) {
            weightvalue.setSelection(weightvalue.getText().length());
        }

        // Caps output at two fractional digits with no minimum: 72.456 formats as 72.46, and 70
        // stays "70".
        nf = NumberFormatUtils.newInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(0);

        mSharedPreferences = getSharedPreferences(
                "Calories_Weight",
                Context.MODE_PRIVATE);

        ColorUtils.setStatusBarColor(this,
                ContextCompat.getColor(this,R.color.system_bar_color),
                ContextCompat.getColor(this,R.color.system_bar_color));

        initBackArrow();
        mSettingsHelper = new SettingsHelper(this);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        // Sources are passed from the most specific to the fallbacks. The result arrives through
        // onRetrieved, so mUserProfile stays null until then.
        mUserProfileRetriever.retrieve(
                UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"),
                UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"),
                UserProfileSources.LOGGED,
                UserProfileSources.NOT_LOGGED);

        // Validates and stores the entry. mUserProfile must already be set by onRetrieved before
        // the store steps run.
        next.setOnClickListener(view -> {
            if (weightvalue.length() < 1) {
                new DialogUtils(ActualWeightSetup.this).showAlertDialog(getString(R.string.confirm_body_weight),
                        ActualWeightSetup.this);
            } else if (weightvalue.getText().toString().equalsIgnoreCase(".") || weightvalue.getText().toString().equalsIgnoreCase("0")) {
                new DialogUtils(ActualWeightSetup.this).showAlertDialog("Enter Valid Weight.", this);
            } else {

                if (radioKG.isChecked()) {
                    // Parses the text, rounds it to two decimals via nf, then parses again:
                    // "72.456" becomes 72.46 and is stored as is with METRIC units.
                    Float v = DateUtils.tryParseFloat(weightvalue.getText().toString().trim()).floatValue();
                    Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();

                    mUserProfile.setWeight(userWeight.doubleValue());
                    mUserProfile.setUnits(UnitsType.METRIC);
                    UserProfileManager.setLoggedUserProfile(mUserProfile);

                } else {
                    // Forced to IMPERIAL so getUnitConverter returns the pound converter, and the
                    // typed pounds are turned into their SI value before storing.
                    unitsType = UnitsType.IMPERIAL;
                    Float v = DateUtils.tryParseFloat(weightvalue.getText().toString().trim()).floatValue();
                    Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();


                    UnitsConverter unitsConverter = getUnitConverter();
                    double mCurrentValue = unitsConverter.convertToSIUnits(userWeight.doubleValue());

                    mUserProfile.setWeight(mCurrentValue);
                    mUserProfile.setUnits(UnitsType.IMPERIAL);
                    UserProfileManager.setLoggedUserProfile(mUserProfile);
                }


                // Request code 0 is not inspected; onActivityResult acts only on the result code.
                Intent intent = new Intent(ActualWeightSetup.this, ExpectedWeightSetup.class);
                startActivityForResult(intent, 0);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result code of 10001 from the next screen is passed back to this screen's caller, and
        // this screen closes too. Other codes leave it open.
        switch (resultCode)
        {
            case 10001:
                setResult(10001);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces the soft keyboard up each time the screen resumes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // The listener is installed again on each resume. It rewrites the field in the newly
        // chosen unit.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.radio0){
                radioKG.setTextColor(ContextCompat.getColor(ActualWeightSetup.this,R.color.label_color));
                radioLBS.setTextColor(ContextCompat.getColor(ActualWeightSetup.this,R.color.light_grey_color));

                // Switching to kilograms treats the typed number as pounds and writes its SI value
                // back as the raw double text. The cursor is then moved to the end.
                if(weightvalue.getText().length() >= 1) {
                    unitsType = UnitsType.IMPERIAL;
                    Float v = DateUtils.tryParseFloat(weightvalue.getText().toString().trim()).floatValue();
                    Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();

                    UnitsConverter unitsConverter = getUnitConverter();

                    double mCurrentValue = unitsConverter.convertToSIUnits(userWeight.doubleValue());
                    weightvalue.setText("" + mCurrentValue);
                    if (weightvalue.getText().length() > 0) {
                        weightvalue.setSelection(weightvalue.getText().length());
                    }
                }

            }else if(checkedId == R.id.radio2){
                radioLBS.setTextColor(ContextCompat.getColor(ActualWeightSetup.this,R.color.label_color));
                radioKG.setTextColor(ContextCompat.getColor(ActualWeightSetup.this,R.color.light_grey_color));

                if(weightvalue.getText().length() >= 1) {
                    // Here the IMPERIAL converter runs in reverse, from SI to pounds.
                    unitsType = UnitsType.IMPERIAL;

                    if(weightvalue.getText().length() > 0) {
                        Float v = DateUtils.tryParseFloat(weightvalue.getText().toString().trim()).floatValue();
                        Float userWeight = DateUtils.tryParseFloat(nf.format(v).toString()).floatValue();

                        UnitsConverter unitsConverter = getUnitConverter();
                        double mCurrentValue;
                        if (mUserProfile.getWeight() != null) {
                            // If the stored weight differs from the typed number by more than 1, the
                            // typed number is converted. Otherwise the stored weight is, e.g.
                            // stored 80, typed 70 converts 70; typed 80 converts 80.
                            if (Math.abs(mUserProfile.getWeight() - v) > 1) {
                                mCurrentValue = unitsConverter.convertFromSIUnits(userWeight.doubleValue());
                            } else {
                                mCurrentValue = unitsConverter.convertFromSIUnits(mUserProfile.getWeight());
                            }
                            weightvalue.setText("" + mCurrentValue);
                            if (weightvalue.getText().length() > 0) {
                                weightvalue.setSelection(weightvalue.getText().length());
                            }
                        }else{
                            // With no stored weight, the typed number is always treated as SI and
                            // converted.
                            mCurrentValue = unitsConverter.convertFromSIUnits(userWeight.doubleValue());
                            weightvalue.setText("" + mCurrentValue);
                            if (weightvalue.getText().length() > 0) {
                                weightvalue.setSelection(weightvalue.getText().length());
                            }
                        }
                    }

                }
            }
        });

    }

    /**
     * Built fresh on each call from the current unitsType, so callers set unitsType first.
     */
    private UnitsConverter getUnitConverter() {
        return ConvertersUtils.getWeightConverter(unitsType);
    }

    /**
     * Uses an icon-font glyph as the back arrow. Tapping it closes the screen through the
     * overridden finish.
     */
    private void initBackArrow() {
        CenteredCustomFontView arrow = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        arrow.setOnClickListener(view -> finish());
    }

    /**
     * The back arrow, the back key and the 10001 result all close through here, so each gets the
     * fade transition and the keyboard is hidden.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        KeyboardUtils.hideSoftKeyboard(weightvalue);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Shows the stored weight as raw double text with the cursor at the end. The field is left
     * untouched when there is no profile or no weight.
     */
    private void setWeightValue() {
        if( mUserProfile != null && mUserProfile.getWeight() != null ) {
            weightvalue.setText("" + mUserProfile.getWeight());
            weightvalue.setSelection(weightvalue.getText().length());
        }
    }

    @Override
    public void onRetrieved(@NonNull UserProfile profile) {
        // Ignores results that arrive after the screen is gone or closing.
        if( ContextUtils.isGoneOrFinishing(this) ) return;
        mUserProfile = profile;

        // Saving latest retrieved profile
        mSettingsHelper.setUserProfile(mUserProfile);

        // Falls back to UnitsType.DEFAULT when the profile carries no units.
        unitsType = mUserProfile != null ?
                (mUserProfile.getUnits() != null ? mUserProfile.getUnits() : UnitsType.DEFAULT) :
                UnitsType.DEFAULT;

        // The weight is written before the radio is checked. If onResume has already installed the
        // group listener, setChecked fires it and converts this value.
        setWeightValue();

        // Only METRIC and IMPERIAL select a radio. The label colors are also set here, because the
        // group listener may not be installed yet.
        if (unitsType != null) {
            if (unitsType == UnitsType.METRIC) {
                if(!radioKG.isChecked()) {
                    radioKG.setChecked(true);
                    radioKG.setTextColor(ContextCompat.getColor(ActualWeightSetup.this, R.color.label_color));
                    radioLBS.setTextColor(ContextCompat.getColor(ActualWeightSetup.this, R.color.light_grey_color));
                }
            } else if (unitsType == UnitsType.IMPERIAL) {
                if(!radioLBS.isChecked()) {
                    radioLBS.setChecked(true);
                    radioLBS.setTextColor(ContextCompat.getColor(ActualWeightSetup.this, R.color.label_color));
                    radioKG.setTextColor(ContextCompat.getColor(ActualWeightSetup.this, R.color.light_grey_color));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the class name is saved before onPause returns.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_ACTIVITY, this.getClass().getName());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // Drops these references so the retriever and settings helper are not held past destroy.
        mUserProfileRetriever = null;
        mSettingsHelper = null;
        super.onDestroy();
    }
}
