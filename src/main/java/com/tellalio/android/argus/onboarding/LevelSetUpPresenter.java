/*
 * Drives the activity-level screen. onCreate loads the user profile and only then asks the view to
 * wire its back arrow and radio listener. Radio changes write the chosen level to shared
 * preferences, and the next click computes a calorie budget from the profile, stores it and hands
 * over to the view. onNextClick depends on the profile having arrived first.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.settings.SettingsHelper;

import io.reactivex.functions.Consumer;

public class LevelSetUpPresenter implements LevelSetUpContract.Presenter {
    private LevelSetUpContract.View view;
    /**
     * Set only inside the onCreate subscription, together with settingsHelper; both stay null
     * until the profile is delivered.
     */
    private UserProfile userProfile;
    private SettingsHelper settingsHelper;
    private Context context;
    private UserProfileRetriever profileRetriever;
    private SharedPreferences sharedPreferences;


    public LevelSetUpPresenter(Context context, LevelSetUpContract.View view, SharedPreferences sharedPreferences, UserProfileRetriever profileRetriever) {
        this.context = context;
        this.view = view;
        this.sharedPreferences = sharedPreferences;
        this.profileRetriever = profileRetriever;


    }

    @Override
    public void onCreate() {
        // The radio listener is installed only in this callback, after the profile and settings
        // helper are set, so radio changes cannot reach the presenter before they exist.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(new Consumer<UserProfile>() {
            @Override
            public void accept(UserProfile userProfile) throws Exception {
                LevelSetUpPresenter.this.userProfile = userProfile;
                LevelSetUpPresenter.this.settingsHelper = new SettingsHelper(userProfile, context);
                view.initBackArrow();
                view.radioCheckedListener();
            }
        });

    }

    @Override
    public void onNextClick() {
        // The daily figure comes from the profile and settings helper and is written back into the
        // same profile as its budget before the view moves on.
        int dailyCalorie = CaloriesManager.getDailyCalories(context, userProfile, settingsHelper);
        CaloriesManager.setBudgetCalorie(dailyCalorie, userProfile);
        view.callNextIntent(userProfile);
    }


    @Override
    public void onRadioButtonCheckChange(int checkedId) {
        // Stores the enum constant name, for example LIGHTLY_ACTIVE rather than the display text
        // "Lightly Active", which LevelsSetup reads back with valueOf. Any unmatched id, including
        // -1 when the group is cleared, falls back to SEDENTARY.
        switch (checkedId) {
            case R.id.radio_button_sedentary:
                sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply();
                break;
            case R.id.radio_button_lightly_active:
                sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.LIGHTLY_ACTIVE.toString()).apply();
                break;
            case R.id.radio_button_active:
                sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.ACTIVE.toString()).apply();
                break;
            case R.id.radio_button_very_active:
                sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.VERY_ACTIVE.toString()).apply();
                break;
            case R.id.radio_button_extreme:
                sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.EXTREME.toString()).apply();
                break;
            default:
                sharedPreferences.edit().putString("calorie_goal_active", NormalLevel.SEDENTARY.toString()).apply();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // sharedPreferences and userProfile are kept; only these references are released.
        view = null;
        context = null;
        profileRetriever = null;
        settingsHelper = null;
    }

}
