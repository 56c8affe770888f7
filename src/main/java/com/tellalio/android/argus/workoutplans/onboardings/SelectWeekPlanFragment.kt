/*
 * Lets the user pick a 6, 8, 10 or 12 week workout plan and then builds their schedule. The stored
 * user profile is loaded first, and its saved length is highlighted. Only after that are the card
 * tap handlers and the continue button wired, so every handler can rely on the profile being
 * loaded. A tap changes only the in-memory profile. Continue saves it, logs the chosen length and,
 * after a confirmation dialog when opened from settings, asks the workout plan service to generate
 * the schedule before finishing onboarding.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.onboardings.WorkoutPlansFragment
import com.tellalio.android.argus.workoutplans.WorkoutImplementationProvider

class SelectWeekPlanFragment : BaseFragment() {

    /**
     * Created in onViewCreated and used by createSchedule to show and clear the progress dialog
     * while the schedule is built.
     */
    private lateinit var dialogUtils: DialogUtils
    /**
     * Set only when the profile observable emits; reading it earlier throws
     * UninitializedPropertyAccessException, which is why all tap handlers are registered inside
     * that callback.
     */
    lateinit var userProfile: UserProfile

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workoutplans_weekplan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built here rather than at construction because it needs the attached activity.
        dialogUtils = DialogUtils(activity)
        // The subscription is handed to disposeOnDetach, so callbacks stop once the fragment
        // detaches.
        val user = TestProfileRepositoryImpl.getUser()
        user.subscribe({ it ->
            userProfile = it
            // The saved week count decides which card starts highlighted; null or any value other
            // than 6, 8, 10 or 12 leaves every card in its default look.
            if (userProfile.workoutPlanWeeks != null) {
                when (userProfile.workoutPlanWeeks) {
                    6 -> selectWeekPlan(
                        requireView().findViewById(R.id.weekplan6),
                        requireView().findViewById(
                            R.id.weekPlanText6
                        ), requireView().findViewById(R.id.text6), 6
                    )
                    8 -> selectWeekPlan(
                        requireView().findViewById(R.id.weekplan8),
                        requireView().findViewById(
                            R.id.weekPlanText8
                        ), requireView().findViewById(R.id.text8), 8
                    )
                    10 -> selectWeekPlan(requireView().findViewById(R.id.weekplan10),
                        requireView().findViewById(
                            R.id.weekPlanText10
                        ), requireView().findViewById(R.id.text10), 10)
                    12 -> selectWeekPlan(
                        requireView().findViewById(R.id.weekplan12),
                        requireView().findViewById(
                            R.id.weekPlanText12
                        ), requireView().findViewById(R.id.text12), 12
                    )
                }
            }

            // Each card passes its own background, label, text and week count to selectWeekPlan.
            // If the observable emits again, these listeners simply replace the earlier ones.
            requireView().findViewById<RelativeLayout>(R.id.weekplan12).setOnClickListener {
                selectWeekPlan(
                    requireView().findViewById(R.id.weekplan12),
                    requireView().findViewById(
                        R.id.weekPlanText12
                    ), requireView().findViewById(R.id.text12), 12
                )
            }
            requireView().findViewById<RelativeLayout>(R.id.weekplan10).setOnClickListener {
                selectWeekPlan(
                    requireView().findViewById(R.id.weekplan10),
                    requireView().findViewById(
                        R.id.weekPlanText10
                    ), requireView().findViewById(R.id.text10), 10
                )
            }
            requireView().findViewById<RelativeLayout>(R.id.weekplan8).setOnClickListener {
                selectWeekPlan(
                    requireView().findViewById(R.id.weekplan8),
                    requireView().findViewById(
                        R.id.weekPlanText8
                    ), requireView().findViewById(R.id.text8), 8
                )
            }
            requireView().findViewById<RelativeLayout>(R.id.weekplan6).setOnClickListener {
                selectWeekPlan(
                    requireView().findViewById(R.id.weekplan6),
                    requireView().findViewById(R.id.weekPlanText6),
                    requireView().findViewById(R.id.text6),
                    6
                )
            }

            // Wired last, so continue cannot be pressed before userProfile is set.
            setupContinueButtonAction()
        }, logOnError).let { disposeOnDetach(it) }
    }

    fun setupContinueButtonAction() {
        requireView().findViewById<XMLTypefaceTextView>(R.id.continuebtn).setOnClickListener {

            // Unchanged null falls back to 12 weeks before saving, so the saved profile and the
            // logged event both carry a length.
            if (userProfile.workoutPlanWeeks == null) {
                // default weeks of workout plan
                userProfile.workoutPlanWeeks = 12
            }
            // Saves the profile, including the week count chosen by tapping, before any schedule
            // is requested.
            TestProfileRepositoryImpl.updateUser(userProfile, true)
            logCleverTapEvents(userProfile)
            // The cast needs the host activity to be a WorkoutPlansOnboardingFragmentManager; any
            // other host throws ClassCastException here.
            if ((activity as WorkoutPlansOnboardingFragmentManager).isFromSettings) {
                val builder = AlertDialog.Builder(
                    activity
                )
                builder.setTitle(R.string.are_you_sure)
                builder.setMessage(R.string.cancel_schedule)
                builder.setNegativeButton(
                    getString(R.string.action_cancel)
                ) { dialog, _ -> dialog.cancel() }
                builder.setPositiveButton(
                    getString(R.string.action_ok)
                ) { dialog, _ ->
                    dialog.dismiss()
                    // When opened from settings, the schedule is only regenerated after the user
                    // confirms with OK; cancelling keeps the saved week count but builds no
                    // schedule.
                    createSchedule()
                }
                builder.create().show()
            } else {
                createSchedule()
            }

            // AlertDialog.show does not block, so this runs straight after either branch, before
            // the dialog has been answered.
            createGetReadyFragment()
        }
    }

    /**
     * The fallback of 12 matches the default applied in the continue handler.
     */
    fun logCleverTapEvents(userProfile: UserProfile) {
        val cleverTapEventsLogger = CleverTapEventsLogger()
        cleverTapEventsLogger.logWorkoutPlanDurationSetupEvents(
            "Workout Plan - Duration Setup",
            (userProfile.workoutPlanWeeks ?: 12)
        )
    }

    /**
     * Shows a blocking progress dialog and then subscribes to schedule generation for the current
     * userProfile. If getWorkoutPlanService returns null, the safe calls skip the whole chain,
     * including disposeOnDetach.
     */
    fun createSchedule() {
        dialogUtils.showDialog(activity, R.string.prepare_schedule)
        WorkoutImplementationProvider.getWorkoutPlanService()?.generateUserPlanSchedule(userProfile)
            ?.subscribe(
                {
                    // Success clears the dialog and tells the host to finish onboarding;
                    // activity?.let skips that step once the fragment is detached.
                    dialogUtils.clearDialog()
                    activity?.let {
                        (it as WorkoutPlansOnboardingFragmentManager).finishOnboarding()
                    }
                },
                { e ->
                    Log.e(e)
                    // Failure logs the error, shows a short toast and clears the dialog, leaving
                    // the user on this screen so they can press continue again.
                    ToastUtils.makeInfoToast(
                        activity,
                        "Error creating schedule",
                        0
                    )
                    dialogUtils.clearDialog()
                }
            )
            ?.let { disposeOnDetach(it) }
    }

    /**
     * Builds a GetReadyFragment whose listener routes its actions through the host fragment
     * manager: back pops the back stack, and next or music selection swap in another fragment
     * under a tag named after its class.
     */
    fun createGetReadyFragment(): Fragment {
        return GetReadyFragment.newInstance(object : GetReadyFragment.GetReadyFragmentListener {
            override fun onBackPressed() {
                activity?.let { activity?.supportFragmentManager?.popBackStack() }
            }

            override fun onNext() {
                (activity as WorkoutPlansOnboardingFragmentManager).changeFragment(
                    WorkoutPlansFragment(),
                    true,
                    "WorkoutPlansFragment"
                )
            }

            override fun onSelectMusic() {
                (activity as WorkoutPlansOnboardingFragmentManager).changeFragment(
                    MusicSelectionFragment(),
                    true,
                    "MusicSelectionFragment"
                )
            }

            override fun onStartWorkout(workout: VideoWorkout) {

            }
        }, true, arrayListOf(), null)
    }

    /**
     * Resets all four cards first and only then highlights the chosen one; the other order would
     * have the reset repaint the new selection grey. For example, tapping the 8 week card after 12
     * greys every card, colours card 8 with white text and sets workoutPlanWeeks to 8.
     */
    fun selectWeekPlan(
        weekPlanView: RelativeLayout,
        weelPlanText: TextView,
        weekPlan: TextView,
        week: Int
    ) {
        defaultUnselectedView()
        selectedPlan(weekPlanView, weelPlanText, weekPlan)
        // Changes only the in-memory profile; it is persisted by the continue handler.
        userProfile.workoutPlanWeeks = week
    }

    /**
     * The selected look is the inverse of the default: the card takes the workout colour and both
     * texts turn white.
     */
    private fun selectedPlan(
        selectedPlan: RelativeLayout,
        selectedPlanText: TextView,
        selectedText: TextView
    ) {
        // The activity!! lookups below throw if the fragment is detached when this runs.
        ViewUtils.tintIfPossible(selectedPlan, requireContext(), R.color.workout)
        selectedPlanText.setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.white
            )
        )
        selectedText.setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.white
            )
        )
    }

    /**
     * Returns all four cards to a light grey background with workout-coloured text, undoing
     * whatever selectedPlan applied earlier.
     */
    private fun defaultUnselectedView() {
        ViewUtils.tintIfPossible(
            requireView().findViewById(R.id.weekplan12),
            requireContext(),
            R.color.bg_light_grey_color
        )
        ViewUtils.tintIfPossible(
            requireView().findViewById(R.id.weekplan10),
            requireContext(),
            R.color.bg_light_grey_color
        )
        ViewUtils.tintIfPossible(
            requireView().findViewById(R.id.weekplan8),
            requireContext(),
            R.color.bg_light_grey_color
        )
        ViewUtils.tintIfPossible(
            requireView().findViewById(R.id.weekplan6),
            requireContext(),
            R.color.bg_light_grey_color
        )
        // Both text views of each card are reset, matching the two that selectedPlan turns white.
        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText12).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.text12).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText10).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.text10).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText8).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.text8).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText6).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.text6).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.workout
            )
        )
    }

    companion object {

        /**
         * Takes no arguments; the week selection comes from the stored profile, not from the
         * fragment's arguments.
         */
        fun newInstance(): SelectWeekPlanFragment {
            return SelectWeekPlanFragment()
        }
    }
}
