/*
 * Hosts the workout-plan onboarding screens as fragments in one container. onCreate reads the
 * optional setting_type extra to choose the first fragment. Fragments then move forward through
 * changeFragment, which the activity provides as WorkoutPlansOnboardingFragmentManager.
 * fromSettings records whether the launch carried that extra, and fragments read it through
 * isFromSettings. finishOnboarding closes the activity.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.exercises.R

class WorkoutPlansOnboarding : AppCompatActivity(), WorkoutPlansOnboardingFragmentManager {

    var fromSettings = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workoutplans_onboarding)

        // Example: start(context, TYPE_WEEK) stores 2, so SelectWeekPlanFragment shows and
        // fromSettings is true. start(context) has no extras, so settingType is 0, the welcome
        // fragment shows and fromSettings is false. Any other stored value also falls back to the
        // welcome fragment, while fromSettings stays true.
        val settingType = intent.extras?.getInt(SETTING_TYPE) ?: 0
        fromSettings = intent.extras?.containsKey(SETTING_TYPE) == true
        var nextFragment: Fragment = WelcomeScreenFragment.newInstance()
        when (settingType) {
            TYPE_GOAL -> {
                nextFragment = WPGoalsScreenFragment.newInstance()
            }
            TYPE_WEEK -> {
                nextFragment = SelectWeekPlanFragment.newInstance()
            }
        }

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.replace(R.id.activity_with_fragment_container, nextFragment)
        // Allows the commit even after the activity state was saved, instead of throwing; the
        // change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun changeFragment(fragment: Fragment, addToBackStack: Boolean, fragmentName: String) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
        fragmentTransaction.replace(com.tellalio.android.argus.core.R.id.activity_with_fragment_container, fragment)
        // Without a back-stack entry, Back does not return to the replaced fragment.
        if (addToBackStack)
            fragmentTransaction.addToBackStack(fragmentName)
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun updateUserProfile(userProfile: UserProfile) {
        TestProfileRepositoryImpl.updateUser(userProfile)
    }

    override fun isFromSettings(): Boolean {
        return fromSettings
    }

    override fun finishOnboarding() {
        finish()
    }

    companion object {
        const val SETTING_TYPE = "setting_type"
        const val TYPE_GOAL = 1
        const val TYPE_WEEK = 2

        fun start(context: Context) {
            val intent = Intent(context, WorkoutPlansOnboarding::class.java)
            // The new-task flag lets this overload start the activity from a non-Activity context;
            // the overload below sets no flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun start(context: Context, type: Int) {
            val intent = Intent(context, WorkoutPlansOnboarding::class.java)
            intent.putExtra(SETTING_TYPE, type)
            context.startActivity(intent)
        }

        fun startonActivity(activity: WorkoutPlansOnboardingFragmentManager) {
            activity.changeFragment(WelcomeScreenFragment.newInstance(), false, "Welcome")
        }

    }
}
