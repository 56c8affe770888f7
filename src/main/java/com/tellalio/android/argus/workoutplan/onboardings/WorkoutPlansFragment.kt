/*
 * Shows a summary of the user's workout plan, filling the duration, frequency and goal labels from
 * the profile stream in TestProfileRepositoryImpl.user once the view exists. Each emitted profile
 * rewrites the labels, and the subscription is released through disposeOnDetach. Reset asks the
 * host activity to show WelcomeScreenFragment, next finishes the activity, and the back arrow pops
 * the activity's fragment back stack.
 */
package com.tellalio.android.argus.workoutplan.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplans.onboardings.WelcomeScreenFragment
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboardingFragmentManager

class WorkoutPlansFragment : DisposableFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_workoutplans_screen, container, false)
    }

    companion object {
        fun newInstance(): WorkoutPlansFragment {
            return WorkoutPlansFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBackArrow()

        // This subscribes in onViewCreated because the handler calls requireView(). A later
        // emission overwrites the labels again, and errors go to logOnError.
        TestProfileRepositoryImpl.user
            .subscribe({ userProfile ->
                if (userProfile.planDuration != null) {
                    // The label is gated on planDuration but its text comes from workoutPlanWeeks,
                    // so 8 weeks shows as "8 Week".
                    requireView().findViewById<XMLTypefaceTextView>(R.id.planDurationValue).text =
                        userProfile.workoutPlanWeeks.toString() + " Week"

                }

                setupFrequency(userProfile)
                setupFitnessGoal(userProfile)

            }, logOnError)
            .disposeOnDetach()

        // The cast throws ClassCastException unless the host activity implements
        // WorkoutPlansOnboardingFragmentManager.
        requireView().findViewById<XMLTypefaceTextView>(R.id.resetBtn).setOnClickListener {
            (activity as WorkoutPlansOnboardingFragmentManager).changeFragment(
                WelcomeScreenFragment(),
                false,
                "WelcomeScreenFragment"
            )
        }

        requireView().findViewById<XMLTypefaceTextView>(R.id.nextbtn)
            .setOnClickListener { activity!!.finish() }
    }


    private fun setupFitnessGoal(userProfile: UserProfile) {
        if (userProfile.fitnessGoal != null) {
            // This maps stored goal codes to display text, and any unrecognised code shows "Lose
            // Weight". A null goal leaves the label's layout text untouched.
            val goalTxt = when (userProfile.fitnessGoal) {
                "generalFitness" -> "Get active"
                "loseWeight" -> "Lose weight"
                "buildMuscle" -> "Build muscle"
                else -> "Lose Weight"
            }

            requireView().findViewById<XMLTypefaceTextView>(R.id.goalValue).text = goalTxt

        }
    }

    private fun setupFrequency(userProfile: UserProfile) {
        if (userProfile.workoutFrequency != null) {
            // An unrecognised frequency code shows "2 times/week", while a null one leaves the
            // label unchanged.
            val freqTxt = when (userProfile.workoutFrequency) {
                "2_times_week" -> "2 times/week"
                "3_times_week" -> "3 times/week"
                "4+_times_week" -> "4+ times/week"
                else -> "2 times/week"
            }

            requireView().findViewById<XMLTypefaceTextView>(R.id.frequencyValue).text = freqTxt
        }
    }

    private fun initBackArrow() {
        // The arrow glyph comes from the icon map under "arrow_left".
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
            MaterialDesignIconMap.getInstance().get("arrow_left")

        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setOnClickListener {
                activity!!.supportFragmentManager.popBackStack()
            }
    }
}
