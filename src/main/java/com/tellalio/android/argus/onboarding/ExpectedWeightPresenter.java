/*
 * Drives the expected-weight onboarding step. It loads the user profile, fills the view with the
 * weight last saved under "calorie_gain_lose_weight", then validates and stores the entered
 * weight. It also records that weight as a "weight" goal and tells the view which screen comes
 * next. mUserProfile and unitsType are only settled inside the profile subscription started in
 * onCreate, so onCreate has to run before next is pressed. Weights are stored in metric or
 * SI-converted form and converted back with PoundUnitsConverter only for display in imperial;
 * onDestroy ends the subscription and drops the view and context.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter;

import java.text.NumberFormat;

import io.reactivex.disposables.Disposable;

public class ExpectedWeightPresenter implements ExpectedWeightContract.Presenter {

    /**
     * Screen codes handed to view.callNextIntent: DETAILED is chosen when the entered weight
     * matches the profile weight, LOSEGAIN otherwise.
     */
    public static int CLASS_DETAILED_SETUP = 0;

    public static int CLASS_LOSEGAIN_SETUP = 1;

    private GoalsService goalsService = new GoalsService.Default();
    private Context context;
    private ExpectedWeightContract.View view;
    private SharedPreferences mSharedPreferences;
    private UnitsType unitsType;
    private NumberFormat numberFormat;
    private UserProfile mUserProfile;
    private Disposable userSubscription;

    /**
     * A null unitsType lets onCreate take the units from the profile; a non-null one overrides the
     * profile's units.
     */
    public ExpectedWeightPresenter(Context context, ExpectedWeightContract.View view, SharedPreferences mSharedPreferences,
                                   UserProfileRetriever userProfileRetriever, NumberFormat numberFormat,
                                   UnitsType unitsType) {
        this.context = context;
        this.view = view;
        this.mSharedPreferences = mSharedPreferences;
        this.numberFormat = numberFormat;
        this.unitsType = unitsType;
    }

    @Override
    public void onCreate() {

        userSubscription = TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            mUserProfile = userProfile;
            new SettingsHelper(mUserProfile, context);
            // Units requested by the caller win and are written into the profile; otherwise the
            // profile's units are used, falling back to UnitsType.DEFAULT when the profile or its
            // units are null.
            if (unitsType == null) {
                unitsType = mUserProfile != null && mUserProfile.getUnits() != null ?
                        mUserProfile.getUnits() : UnitsType.DEFAULT;
            } else {
                mUserProfile.setUnits(unitsType);
            }

            if (mSharedPreferences != null) {
                // The stored value defaults to 0 when nothing was saved, which the view shows as
                // an empty field. For imperial it is converted out of SI form before display,
                // because onNextClick stores imperial entries after convertToSIUnits.
                Float savedWeight = mSharedPreferences.getFloat(
                        "calorie_gain_lose_weight", 0.0f);
                if (unitsType == UnitsType.IMPERIAL) {
                    savedWeight = (float) new PoundUnitsConverter().convertFromSIUnits(savedWeight);
                }
                view.setWeightValue(savedWeight);
            }


            // These run only after the profile arrives, so the radio selection reflects the
            // resolved units.
            view.updateRadioButtons(unitsType);
            view.initBackArrow();
        });
    }

    @Override
    public void onNextClick(String weight, boolean isMetric) {

        // Only the exact strings "." and "0" are rejected as zero; inputs such as "0.0" or "00" go
        // on to parsing.
        if (weight.length() < 1) {
            view.showAlertDialog(context.getString(R.string.confirm_body_weight));
        } else if (weight.equalsIgnoreCase(".") || weight.equalsIgnoreCase("0")) {
            view.showAlertDialog("Enter Valid Weight.");

        } else {
            Float convertedWeight;
            if (weight.length() > 0) {
                // Three writes to the same key follow; with apply the last one wins, so the stored
                // weight ends up as convertedWeight.
                float savedWeightData = DateUtils.tryParseFloat(weight);
                mSharedPreferences.edit()
                        .putFloat("calorie_gain_lose_weight", savedWeightData).apply();
            }

            // Metric input is rounded to at most one decimal through numberFormat, e.g. "72.46"
            // becomes 72.5, and used as is; imperial input is rounded the same way and then
            // converted to SI form.
            if (isMetric) {
                unitsType = UnitsType.METRIC;
                float s = DateUtils.tryParseFloat(weight.trim());
                convertedWeight = Float.valueOf(DateUtils.tryParseFloat(numberFormat.format(s).toString())).floatValue();
                if (mUserProfile != null) {
                    mUserProfile.setUnits(UnitsType.METRIC);
                }

            } else {
                unitsType = UnitsType.IMPERIAL;
                convertedWeight = (float) getSIConvertedValue(weight);

                mSharedPreferences.edit().putFloat(
                        "calorie_gain_lose_weight", (float) getSIConvertedValue(weight)).apply();
                if (mUserProfile != null) {
                    mUserProfile.setUnits(UnitsType.IMPERIAL);
                }
            }
            mSharedPreferences.edit().putFloat("calorie_gain_lose_weight", convertedWeight).apply();
            // The goal value is rounded once more to one decimal before it is added and before the
            // profile comparison in callNextIntent.
            Float Weightvalue = DateUtils.tryParseFloat(numberFormat.format(convertedWeight));
            goalsService.addGoal("weight", Weightvalue.doubleValue());
            // The profile is saved with the units chosen on this screen before navigation.
            TestProfileRepositoryImpl.INSTANCE.updateUser(mUserProfile);
            callNextIntent(Weightvalue);
        }
    }

    private void callNextIntent(Float Weightvalue) {

        // Nothing happens when the profile or its weight is null, so the screen stays open. Both
        // weights are rounded to one decimal before Float.compare. For example, 72.5 against a
        // profile weight of 72.48 counts as equal, which also resets "calories_per_week" to 0.
        if (mUserProfile != null && mUserProfile.getWeight() != null) {
            if ((Float.compare(Weightvalue, DateUtils.tryParseFloat(numberFormat.format(mUserProfile.getWeight())))) == 0) {
                mSharedPreferences.edit().putFloat("calories_per_week", 0.0f).apply();
                view.callNextIntent(CLASS_DETAILED_SETUP);

            } else {
                view.callNextIntent(CLASS_LOSEGAIN_SETUP);
            }
        }
    }

    /**
     * Parses the trimmed text, rounds it to one decimal, then passes it through convertToSIUnits.
     */
    private double getSIConvertedValue(String weight) {
        float w = DateUtils.tryParseFloat(weight.trim());
        float weightData  = Float.valueOf(DateUtils.tryParseFloat(numberFormat.format(w).toString())).floatValue();
        return new PoundUnitsConverter().convertToSIUnits(weightData);
    }

    @Override
    public void onUnitChanged(UnitsType unitType, String weight) {
        // Switching to metric converts the field's number to SI form and shows the raw double from
        // String.valueOf, not rounded; switching to imperial rounds first, then converts from SI
        // form. An empty field only changes colours.
        if (unitType == UnitsType.METRIC) {

            view.setRadioButtonColor(R.color.label_color, R.color.light_grey_color);

            if (weight.length() > 0) {
                double converted = getSIConvertedValue(weight);
                view.updateWeightValue(String.valueOf(converted), unitType);
            }
        } else {

            view.setRadioButtonColor(R.color.light_grey_color, R.color.label_color);

            if (weight.length() > 0) {
                double fp = DateUtils.tryParseFloat(weight.trim());
                float fd = Float.valueOf(DateUtils.tryParseFloat(numberFormat.format(fp).toString())).floatValue();
                PoundUnitsConverter converter = new PoundUnitsConverter();
                double lbsValue = converter.convertFromSIUnits(fd);
                view.updateWeightValue((String.valueOf(lbsValue)), unitType);
            }
        }
    }

    @Override
    public void onResume() {
        // Forces the soft keyboard open each time the screen resumes.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // The listener is attached here rather than in onCreate, so radio checks made during the
        // activity's onCreate do not fire onUnitChanged and convert the field.
        view.setupRadioCheckedListener();
    }

    @Override
    public void onDestroy() {
        // Disposing stops a late profile emission from touching the view and context that are
        // nulled next.
        if (userSubscription != null) {
            userSubscription.dispose();
            userSubscription = null;
        }
        view = null;
        context = null;
    }
}
