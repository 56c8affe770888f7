/*
 * Presenter for an onboarding screen where the user picks a weekly weight-change rate. onCreate
 * subscribes to the test profile repository, resolves the unit system and passes the stored rate,
 * the desired weight and the rounded profile weight to the view's metric or imperial radio setup.
 * Radio changes store a positive rate under "calories_per_week". onNextClick rewrites that rate as
 * positive for gaining or negative for losing before moving to the next screen. onDestroy disposes
 * the subscription and drops the view and context.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.NumberFormatUtils;

import java.text.NumberFormat;

import io.reactivex.disposables.Disposable;

public class WeightLoseGainPresenter implements WeightLoseGainContract.Presenter {

    private WeightLoseGainContract.View view;
    private SharedPreferences mSharedPreferences;
    private Context context;
    private UnitsType unitsType;
    private UserProfile mUserProfile;
    private Disposable userSubscription;

    public WeightLoseGainPresenter(Context context, WeightLoseGainContract.View view, SharedPreferences mSharedPreferences, UserProfileRetriever userProfileRetriever) {
        this.context = context;
        this.view = view;
        this.mSharedPreferences = mSharedPreferences;
    }

    @Override
    public void onCreate() {
        userSubscription = TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            mUserProfile = userProfile;
            // Units are resolved once from the first profile, defaulting when absent. Later
            // emissions instead push the already chosen units into the new profile.
            if (unitsType == null) {
                unitsType = mUserProfile != null && mUserProfile.getUnits() != null ? mUserProfile.getUnits() : UnitsType.DEFAULT;
            } else {
                mUserProfile.setUnits(unitsType);
            }

            view.initBackArrow();
            view.radioCheckedListener();
            NumberFormat format = NumberFormatUtils.newInstance();
            format.setMaximumFractionDigits(1);
            // Formats the profile weight with at most one fraction digit and parses the text back
            // to a float.
            float desiredWeight = Float.valueOf(format.format(mUserProfile.getWeightOrDefault()));
            float newDesiredWeight = 0;
            Float caloriesPerWeek = unitsType == UnitsType.METRIC ? 0.25F : 0.5F;
            // Math.abs is needed because onNextClick may have stored a negative rate. When nothing
            // is stored, the default is 0.25 for metric and 0.5 otherwise.
            caloriesPerWeek = Math.abs(mSharedPreferences.getFloat("calories_per_week", caloriesPerWeek));
            newDesiredWeight = mSharedPreferences.getFloat("calorie_gain_lose_weight", newDesiredWeight);

            if (unitsType == UnitsType.METRIC) {
                view.setKGRadioButtonValues(caloriesPerWeek, newDesiredWeight, desiredWeight, unitsType);
            } else {
                view.setLBSRadioButtonValues(caloriesPerWeek, newDesiredWeight, desiredWeight, unitsType);
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onNextClick() {
        float actualWeight = 0;
        float caloriesPerWeek = unitsType == UnitsType.METRIC ? 0.25F : 0.5F; //default value
        caloriesPerWeek = Math.abs(mSharedPreferences.getFloat("calories_per_week", caloriesPerWeek));
        float newDesiredWeight = mSharedPreferences.getFloat("calorie_gain_lose_weight", actualWeight);
        actualWeight = mSharedPreferences.getFloat("USERS_ACTUAL_WEIGHT", actualWeight);
        // When the profile has a weight, a desired weight above it makes the rate positive. An
        // equal or lower desired weight makes it negative.
        if (mUserProfile.getWeight() != null) {
            if (newDesiredWeight > mUserProfile.getWeight()) {
                mSharedPreferences.edit().putFloat("calories_per_week", caloriesPerWeek).apply();
            } else {
                mSharedPreferences.edit().putFloat("calories_per_week", -caloriesPerWeek).apply();
            }
        } else {
            // Without a profile weight, the comparison uses the stored actual weight (0 if
            // absent), which is then written to the profile and sent to the repository.
            if (newDesiredWeight > actualWeight) {
                mSharedPreferences.edit().putFloat("calories_per_week", caloriesPerWeek).apply();
            } else {
                mSharedPreferences.edit().putFloat("calories_per_week", -caloriesPerWeek).apply();
            }
            mUserProfile.setWeight((double) actualWeight);
            TestProfileRepositoryImpl.INSTANCE.updateUser(mUserProfile);
        }

        view.callNextIntent(mUserProfile);
    }

    @Override
    public void onRadioButtonCheckChange(int id) {
        // Maps the four options to metric rates 0.25/0.5/0.75/1.0, or to imperial rates twice
        // those (0.5/1/1.5/2). An unknown id falls back to the first option's rate. The sign is
        // applied later, in onNextClick.
        Double value = 0.0;
        switch (id) {
            case R.id.radio_button_lose_weight1:
                if (unitsType == UnitsType.METRIC)
                    value = 0.25;
                else
                    value = 0.5;
                mSharedPreferences.edit().putFloat("calories_per_week", value.floatValue()).apply();
                view.updateRadioText(id);
                break;
            case R.id.radio_button_lose_weight2:
                if (unitsType == UnitsType.METRIC)
                    value = 0.5;
                else
                    value = 1.0;
                mSharedPreferences.edit().putFloat("calories_per_week", value.floatValue()).apply();
                view.updateRadioText(id);
                break;
            case R.id.radio_button_lose_weight3:
                if (unitsType == UnitsType.METRIC)
                    value = 0.75;
                else
                    value = 1.5;
                mSharedPreferences.edit().putFloat("calories_per_week", value.floatValue()).apply();
                view.updateRadioText(id);
                break;
            case R.id.radio_button_lose_weight4:
                if (unitsType == UnitsType.METRIC)
                    value = 1.0;
                else
                    value = 2.0;
                mSharedPreferences.edit().putFloat("calories_per_week", value.floatValue()).apply();
                view.updateRadioText(id);
                break;
            default:
                if (unitsType == UnitsType.METRIC)
                    value = 0.25;
                else
                    value = 0.5;

                mSharedPreferences.edit().putFloat("calories_per_week", value.floatValue()).apply();
                view.updateRadioText(id);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing stops further profile emissions before view is set to null, so the subscriber
        // never calls into a detached view.
        if (userSubscription != null) {
            userSubscription.dispose();
            userSubscription = null;
        }
        view = null;
        context = null;
    }
}
