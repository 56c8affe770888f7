package com.tellalio.android.argus.preferences;

/** The calorie app's own stored flags. */
public interface CMPreferences {

    /** True once the user finished the calorie budget setup. */
    boolean isCaloriesSetupCompleted();

    void setCaloriesSetupCompleted(boolean completed);
}
