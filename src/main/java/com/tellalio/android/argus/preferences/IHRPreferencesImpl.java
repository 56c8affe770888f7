/*
 * Backs each IHRPreferences call with one key in the SharedPreferences file named by
 * IhrPreferencesManager.PREF, so these values sit in the same file as whatever that manager keeps
 * there. Every call looks the file up again from the app context. Setters write with apply(),
 * which updates memory at once and disk later. Boolean setters share putBoolean, while strings,
 * ints and sets are written inline.
 */
package com.tellalio.android.argus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link IHRPreferences} kept in the heart rate preferences file (the one
 * {@link IhrPreferencesManager} uses), read from the app context on each access.
 */
public class IHRPreferencesImpl implements IHRPreferences {

    /**
     * Key names in the shared file: renaming one leaves the value under the old name unread, and a
     * name equal to one the manager writes in this file would overwrite its value.
     */
    private static final String KEY_FIRST_LAUNCH = "pref_first_launch";
    private static final String KEY_ONBOARDING = "pref_onboarding";
    private static final String KEY_MEASUREMENT_TAKEN = "pref_measurement_taken";
    private static final String KEY_SIGN_OUT = "pref_sign_out";
    private static final String KEY_GIFT_MEASUREMENT_POPUP = "pref_gift_measurement_popup";
    private static final String KEY_ACTIVATE_ACCOUNT = "pref_activate_account";
    private static final String KEY_INSIGHT_VIEW = "pref_insight_view";
    private static final String KEY_SELECTED_PROGRAM = "pref_selected_program";
    private static final String KEY_SELECTED_LOCAL_PROGRAM = "pref_selected_local_program";
    private static final String KEY_SHOW_HEART_HEALTH_CIRCLES = "pref_show_heart_health_circles";
    private static final String KEY_GENDER = "pref_gender";
    private static final String KEY_DATE_OF_BIRTH = "pref_date_of_birth";
    private static final String KEY_DIABETES_SURVEY_DISPLAYED = "pref_diabetes_survey_displayed";
    private static final String KEY_NEXT_AD_INDEX = "pref_next_ad_index";
    private static final String KEY_RANDOMIZE_ADS = "pref_randomize_ads";
    /** Written by the glucose plan when items are completed. */
    public static final String KEY_GB_PLAN_COMPLETED_ITEMS_TODAY = "pref_gb_plan_completed_items_today";

    /**
     * Looked up on each call instead of cached, so this object keeps no Context.
     */
    private SharedPreferences prefs() {
        return AppContextProvider.getContext().getSharedPreferences(IhrPreferencesManager.PREF, Context.MODE_PRIVATE);
    }

    /**
     * One edit, one key, one apply() for every boolean setter below.
     */
    private void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** True until the first launch is marked done. */
    @Override
    public boolean isFirstLaunch() {
        // The only boolean here that defaults to true, so clearing app data makes the app read as
        // freshly launched again.
        return prefs().getBoolean(KEY_FIRST_LAUNCH, true);
    }

    @Override
    public void setIsFirstLaunch(boolean firstLaunch) {
        putBoolean(KEY_FIRST_LAUNCH, firstLaunch);
    }

    @Override
    public boolean isOnboarding() {
        // A missing key reads as false, as it does for each fixed-default flag below.
        return prefs().getBoolean(KEY_ONBOARDING, false);
    }

    @Override
    public void setOnboarding(boolean onboarding) {
        putBoolean(KEY_ONBOARDING, onboarding);
    }

    @Override
    public boolean isMeasurementTaken() {
        return prefs().getBoolean(KEY_MEASUREMENT_TAKEN, false);
    }

    @Override
    public void setMeasurementTaken(boolean measurementTaken) {
        putBoolean(KEY_MEASUREMENT_TAKEN, measurementTaken);
    }

    @Override
    public boolean isSignOut() {
        return prefs().getBoolean(KEY_SIGN_OUT, false);
    }

    @Override
    public void setSignOut(boolean signOut) {
        putBoolean(KEY_SIGN_OUT, signOut);
    }

    @Override
    public boolean isGiftMeasurementPopup() {
        return prefs().getBoolean(KEY_GIFT_MEASUREMENT_POPUP, false);
    }

    @Override
    public void setGiftMeasurementPopup(boolean show) {
        putBoolean(KEY_GIFT_MEASUREMENT_POPUP, show);
    }

    @Override
    public void setActivateAccount(boolean activate) {
        putBoolean(KEY_ACTIVATE_ACCOUNT, activate);
    }

    @Override
    public void setInsightView(boolean insightView) {
        putBoolean(KEY_INSIGHT_VIEW, insightView);
    }

    @Override
    public boolean isSelectedProgram() {
        return prefs().getBoolean(KEY_SELECTED_PROGRAM, false);
    }

    @Override
    public boolean isSelectedLocalProgram() {
        return prefs().getBoolean(KEY_SELECTED_LOCAL_PROGRAM, false);
    }

    @Override
    public boolean isShowHeartHealthCircles(boolean defaultValue) {
        // The fallback comes from the caller, so two screens can treat an unset flag differently.
        return prefs().getBoolean(KEY_SHOW_HEART_HEALTH_CIRCLES, defaultValue);
    }

    @Override
    public String getGenderValue() {
        // Returns an empty string, not null, when unset; since putString with null removes the
        // key, storing null also reads back as empty.
        return prefs().getString(KEY_GENDER, "");
    }

    @Override
    public void setGenderValue(String gender) {
        prefs().edit().putString(KEY_GENDER, gender).apply();
    }

    @Override
    public String getDateOfBirthValue() {
        return prefs().getString(KEY_DATE_OF_BIRTH, "");
    }

    @Override
    public void setDateOfBirthValue(String dateOfBirth) {
        prefs().edit().putString(KEY_DATE_OF_BIRTH, dateOfBirth).apply();
    }

    @Override
    public Boolean hasDiabetesSurveyDialogBeenDisplayed() {
        // A RuntimeException, e.g. the ClassCastException getBoolean throws when the key holds a
        // non-boolean, becomes null, so callers can tell an unreadable value from false.
        try {
            return prefs().getBoolean(KEY_DIABETES_SURVEY_DISPLAYED, false);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void setDiabetesSurveyDialogDisplayed(boolean displayed) {
        putBoolean(KEY_DIABETES_SURVEY_DISPLAYED, displayed);
    }

    @Override
    public Set<String> getAppIndexes(String key, Set<String> defaultValue) {
        // Null as the lookup default lets a missing key be told apart from a stored empty set,
        // which is returned as an empty copy instead of defaultValue.
        Set<String> stored = prefs().getStringSet(key, null);
        // the stored set must not be changed by callers, so they get a copy
        return stored != null ? new HashSet<>(stored) : defaultValue;
    }

    @Override
    public void setAppIndexes(String key, Set<String> indexes) {
        // Copied so that later changes to the caller's set cannot reach the value handed to the
        // editor; null removes the key.
        prefs().edit().putStringSet(key, indexes != null ? new HashSet<>(indexes) : null).apply();
    }

    @Override
    public int getNextAdIndex(int defaultValue) {
        // Neither side checks the range; whatever int was last stored comes back unchanged.
        return prefs().getInt(KEY_NEXT_AD_INDEX, defaultValue);
    }

    @Override
    public void setNextAdIndex(int index) {
        prefs().edit().putInt(KEY_NEXT_AD_INDEX, index).apply();
    }

    @Override
    public boolean getRandomizeAds() {
        return prefs().getBoolean(KEY_RANDOMIZE_ADS, false);
    }

    @Override
    public void setRandomizeAds(boolean randomize) {
        putBoolean(KEY_RANDOMIZE_ADS, randomize);
    }

    @Override
    public String getGBPlanCompletedItemsToday(String defaultValue) {
        // Returns the raw stored text and leaves JSON parsing to the caller; defaultValue is
        // returned only when the key is absent.
        return prefs().getString(KEY_GB_PLAN_COMPLETED_ITEMS_TODAY, defaultValue);
    }
}
