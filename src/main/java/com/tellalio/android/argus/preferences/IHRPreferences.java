/*
 * Declares the heart rate side's stored values as getter and setter pairs: booleans, two profile
 * strings, named sets of app indexes and the ad rotation state. Some getters take the value to
 * return when nothing is stored, so the default is chosen by each caller.
 */
package com.tellalio.android.argus.preferences;

import java.util.Set;

/** The heart rate screens' stored flags and values. */
public interface IHRPreferences {

    boolean isFirstLaunch();

    void setIsFirstLaunch(boolean firstLaunch);

    boolean isOnboarding();

    void setOnboarding(boolean onboarding);

    boolean isMeasurementTaken();

    void setMeasurementTaken(boolean measurementTaken);

    boolean isSignOut();

    void setSignOut(boolean signOut);

    boolean isGiftMeasurementPopup();

    void setGiftMeasurementPopup(boolean show);

    void setActivateAccount(boolean activate);

    void setInsightView(boolean insightView);

    boolean isSelectedProgram();

    boolean isSelectedLocalProgram();

    /**
     * The caller supplies the value returned while the flag has never been written.
     */
    boolean isShowHeartHealthCircles(boolean defaultValue);

    String getGenderValue();

    void setGenderValue(String gender);

    String getDateOfBirthValue();

    void setDateOfBirthValue(String dateOfBirth);

    /** Null when the preferences cannot be read. */
    Boolean hasDiabetesSurveyDialogBeenDisplayed();

    void setDiabetesSurveyDialogDisplayed(boolean displayed);

    /**
     * The caller picks the key, so several independent index sets can live side by side;
     * defaultValue comes back when nothing is stored under that key.
     */
    Set<String> getAppIndexes(String key, Set<String> defaultValue);

    void setAppIndexes(String key, Set<String> indexes);

    /**
     * defaultValue is what callers get until an index has been stored.
     */
    int getNextAdIndex(int defaultValue);

    void setNextAdIndex(int index);

    boolean getRandomizeAds();

    void setRandomizeAds(boolean randomize);

    /** The JSON of the glucose plan items completed today. */
    String getGBPlanCompletedItemsToday(String defaultValue);
}
