package com.tellalio.android.argus.main_menu.launch

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.tellalio.android.argus.LastChanceManager
import com.tellalio.android.argus.activity.OnboardingWelcomeView
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.launcher.BaseLauncherActivity
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.preferences.CalorieMamaPreferences
import com.tellalio.android.argus.utils.logOnError

/**
 * Activity which serves for detecting User session, launching necessary activities.
 *
 *
 * It decides what activity should be launched first.
 * If user is logged in then this activity calculates budget calorie and starts either onboarding or [MainActivity].
 * If not logged in and it is the first launch, we redirect the user to the last saved onboarding activity
 * (by default [OnboardingWelcomeView]), otherwise the authentication screen is launched.
 */
class LaunchActivity : BaseLauncherActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreen()
    }

    override fun onUserNotLoggedIn() {
        val preferences = CalorieMamaPreferences()
        // The flag is cleared only after onboarding is started, so later logged-out launches go to
        // authentication instead.
        if (preferences.isFirstLaunch) {
            launchOnBoardingActivity()
            preferences.setFirstLaunch(false)
        } else {
            launchAuthActivity()
        }
        // Finished in both branches so Back does not return to this launcher.
        finish()
    }

    override fun onUserLoggedIn() {
        val user = TestProfileRepositoryImpl.getUser()
        // The profile loads asynchronously and the activity stays open until it arrives. An error
        // is only logged, so finish is then never called.
        val d = user.subscribe({ profile ->
            val budgetCalorie = CaloriesManager.getBudgetCalorie(profile)

            //If budget calorie isn't above zero the user still goes through onboarding,
            // otherwise we launch MainActivity
            if (budgetCalorie.toInt() <= 0) {
                launchOnBoardingActivity()
            } else {
                MainActivity.startWithFoodDetection(this)
            }
            // The app-open count is updated only for logged-in users whose profile loaded.
            val lastChanceManager = LastChanceManager(applicationContext)
            lastChanceManager.updateAppOpenedCount()
            finish()
        } , logOnError)
        // Disposed with the activity so the callback cannot start screens after destroy.
        disposeOnDestroy(d)
    }

    private fun launchOnBoardingActivity() {
        val preferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
        var lastActivity: Class<*>?
        try {
            // Resumes the onboarding step whose class name was last saved. The welcome screen is
            // the default, and an unknown class name also falls back to it.
            lastActivity = Class.forName(preferences.getString("lastActivity", OnboardingWelcomeView::class.java.name)!!)
        } catch (ex: ClassNotFoundException) {
            lastActivity = OnboardingWelcomeView::class.java
        }

        startActivity(Intent(this, lastActivity))
    }
}
