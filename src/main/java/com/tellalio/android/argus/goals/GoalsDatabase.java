/*
 * Keeps one boolean per goal key in a private SharedPreferences file, recording whether that
 * goal's animation has been shown. GoalSettingFragment.save resets the flag to false whenever it
 * stores a new value.
 */
package com.tellalio.android.argus.goals;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * GoalsDatabase stores whether goal animations were displayed.
 */

public class GoalsDatabase {
    private static GoalsDatabase mInstance;
    private static final String PREF_NAME = "GoalsDatabase";
    private static final String ANIMATION_KEY_SUFFIX = "_animation";
    
    private final SharedPreferences sharedPreferences;

    /**
     * Created on the first call and reused after that.
     */
    public static GoalsDatabase getInstance() {
        if (mInstance == null) {
            mInstance = new GoalsDatabase();
        }
        return mInstance;
    }

    private GoalsDatabase() {
        // MODE_MULTI_PROCESS makes reads reload the file when another process has changed it.
        sharedPreferences = AppContextProvider.getContext().getSharedPreferences(PREF_NAME,
               Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public boolean animationWasDisplayed(String key) {
        // A key that was never set reads as false.
        return sharedPreferences.getBoolean(buildAnimationKey(key), false);
    }

    //set state if animation was or was not displayed and save it to database
    public void setAnimation(String key, boolean wasDisplayed) {
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        sharedPreferences.edit().putBoolean(buildAnimationKey(key), wasDisplayed).apply();
    }
    private String buildAnimationKey(String key) {
        // For example, the key steps becomes steps_animation.
        return key + ANIMATION_KEY_SUFFIX;
    }



}
