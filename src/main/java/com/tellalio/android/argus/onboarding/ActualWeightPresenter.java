/*
 * Presenter for the screen where the user enters their current body weight. onCreate subscribes to
 * the profile stream, keeps the latest profile and unit, and pushes the weight and radio state to
 * the view. The subscription goes into the composite that onDestroy clears. onNextClick checks the
 * typed text and rounds it with the injected NumberFormat. It then writes the value to the profile
 * (pounds are first converted with PoundUnitsConverter.convertToSIUnits), saves it to
 * SharedPreferences, updates the repository and lets the view move on, while onUnitChanged
 * rewrites the field in the other unit when the radio changes. After onDestroy, view and context
 * are null, so no other method may be called.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.NumberFormat;

public class ActualWeightPresenter implements ActualWeightContract.Presenter {

    private CompositeDisposable disposable = new CompositeDisposable();
    private Context context;
    private ActualWeightContract.View view;
    private UnitsType unitsType;
    private final NumberFormat numberFormat;
    private final SharedPreferences sharedPreferences;
    private UserProfile userProfile;

    public ActualWeightPresenter(Context context, ActualWeightContract.View view, NumberFormat numberFormat, SharedPreferences sharedPreferences) {
        this.context = context;
        this.view = view;
        this.numberFormat = numberFormat;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onCreate() {
        // The subscription is kept in the composite so onDestroy can dispose it. userProfile stays
        // null until the first emission, so onNextClick and onUnitChanged check it before use.
        Disposable d = TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(pro -> {
            userProfile = pro;
            // A missing profile or missing unit falls back to UnitsType.DEFAULT, and the view
            // still receives setWeightValue(null) and the radio update.
            unitsType = userProfile == null || userProfile.getUnits() == null ? UnitsType.DEFAULT : userProfile.getUnits();
            view.setWeightValue(userProfile);
            view.updateRadioButtons(unitsType);
            view.initBackArrow();
        });
        disposable.add(d);
    }

    @Override
    public void onNextClick(String weightvalue, boolean kg) {
        // Empty text shows the confirm-weight alert and stops; text made only of spaces passes
        // this check.
        if (weightvalue.length() < 1) {
            view.showAlertDialog(context.getString(R.string.confirm_body_weight));
            return;
        }
        //Enter valid weight

        if ((weightvalue.equalsIgnoreCase(".") || weightvalue.equalsIgnoreCase("0"))) {
            view.showAlertDialog("Enter Valid Weight.");
            return;
        }

        // Without a profile from onCreate's subscription there is nothing to update, so the click
        // is ignored with no alert.
        if (userProfile == null) {
            return;
        }

        if (kg) {
            unitsType = UnitsType.METRIC;
            float weight = DateUtils.tryParseFloat(weightvalue.trim());
            // Formatting and parsing again rounds to the formatter's fraction digits; with the
            // two-digit formatter that ActualWeightSetup passes, 72.456 becomes "72.46" and then
            // 72.46.
            float f = DateUtils.tryParseFloat(numberFormat.format(weight).toString());
            userProfile.setWeight((double) f);
            userProfile.setUnits(UnitsType.METRIC);
        } else {
            unitsType = UnitsType.IMPERIAL;
            double si = getSIConvertedValue(weightvalue);
            userProfile.setWeight(si);
            userProfile.setUnits(UnitsType.IMPERIAL);
        }

        //Save the SP
        sharedPreferences.edit().putFloat("USERS_ACTUAL_WEIGHT", userProfile.getWeight().floatValue()).apply();

        // The weight is saved to preferences before the repository update, and the next screen
        // opens with the unit just chosen.
        TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);
        view.callNextIntent(unitsType);
    }

    /**
     * Reads the text as pounds, rounds it the same way onNextClick does and returns
     * convertToSIUnits of that value.
     */
    private double getSIConvertedValue(String weightvalue) {
        PoundUnitsConverter converter = new PoundUnitsConverter();
        double weight1 = DateUtils.tryParseFloat(weightvalue.trim());
        float weight = DateUtils.tryParseFloat(numberFormat.format(weight1).toString());
        return converter.convertToSIUnits(weight);
    }

    @Override
    public void onUnitChanged(UnitsType unitsType, String weightvalue) {
        // Radio colours change first, so an empty field still gets the new highlight before the
        // early return.
        if (unitsType == UnitsType.METRIC) {
            view.setRadioButtonColor(R.color.label_color, R.color.light_grey_color);
            if (weightvalue.length() < 1) {
                return;
            }
            // In the metric branch the field still holds pounds, so the value is converted to SI
            // units for display.
            double si = getSIConvertedValue(weightvalue);
            view.updateWeightValue(si, unitsType);
        } else {
            view.setRadioButtonColor(R.color.light_grey_color, R.color.label_color);
            if (weightvalue.length() < 1) {
                return;
            }
            // In the imperial branch the field holds the SI value, which is rounded and then
            // turned into pounds with convertFromSIUnits.
            double weight1 = DateUtils.tryParseFloat(weightvalue.trim());
            float weight = DateUtils.tryParseFloat(numberFormat.format(weight1).toString());
            PoundUnitsConverter converter = new PoundUnitsConverter();
            double pound;
            // All three branches call convertFromSIUnits(weight) alike, so the stored profile
            // weight and the difference i do not change the result.
            if (userProfile != null && userProfile.getWeight() != null) {
                double i = userProfile.getWeight() - weight;
                if (i > 1) {
                    pound = converter.convertFromSIUnits(weight);
                } else {
                    pound = converter.convertFromSIUnits(weight);
                }
            } else {
                pound = converter.convertFromSIUnits(weight);
            }
            view.updateWeightValue(pound, unitsType);
        }
    }

    @Override
    public void onResume() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open every time the screen resumes.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // The radio listener is installed here, after onCreate, so radio changes made by
        // updateRadioButtons before this point do not reach onUnitChanged.
        view.setupRadioCheckedListener();
    }

    @Override
    public void onDestroy() {
        // clear disposes the profile subscription and leaves the composite reusable; view and
        // context are dropped so the destroyed activity is no longer referenced.
        disposable.clear();
        view = null;
        context = null;
    }

}
