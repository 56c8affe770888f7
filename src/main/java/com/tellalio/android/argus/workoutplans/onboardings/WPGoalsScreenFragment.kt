/*
 * Shows the workout-plan onboarding step where the user picks a fitness goal, a weekly workout
 * frequency and a session length, and saves those choices into a UserProfile. The profile is
 * loaded asynchronously in onViewCreated. When it arrives, setupFrequency re-highlights any saved
 * choices, and setupUi then sets the goal icons and attaches click listeners. Taps go through
 * onClick into the three selected* methods. Each of those resets its own group to the grey look,
 * highlights the tapped option and writes the value into userProfile. The continue button fills in
 * defaults, logs an analytics event, saves the profile and moves to SelectWeekPlanFragment.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class WPGoalsScreenFragment : BaseFragment(), View.OnClickListener {
    /**
     * Assigned only when TestProfileRepositoryImpl.getUser emits. If it never emits, or emits an
     * error, reading it throws UninitializedPropertyAccessException, so code that touches it must
     * run after that emission.
     */
    lateinit var userProfile: UserProfile

    companion object {
        fun newInstance(): WPGoalsScreenFragment {
            return WPGoalsScreenFragment()
        }
    }

    /**
     * Routes every registered tap to one selection call. Each goal card registers four ids (inner
     * view, icon, text and outer layout), so tapping anywhere on the card selects the same goal.
     * Each call still looks up the card's own layout, icon and text, so the highlight does not
     * depend on which child was tapped.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.loseWeightInnerView,
            R.id.loseWeightIcon,
            R.id.loseWeightText,
            R.id.loseWeightLayout -> {
                selectedFitnessGoal(
                    requireView().findViewById(R.id.loseWeightLayout),
                    requireView().findViewById(R.id.loseWeightIcon),
                    requireView().findViewById(R.id.loseWeightText),
                    "loseWeight"
                )
            }
            R.id.gainMuscleInnerView,
            R.id.gainMuscleIcon,
            R.id.gainMuscleText,
            R.id.gainMuscleLayout -> {
                selectedFitnessGoal(
                    requireView().findViewById(R.id.gainMuscleLayout),
                    requireView().findViewById(R.id.gainMuscleIcon),
                    requireView().findViewById(R.id.gainMuscleText),
                    "buildMuscle"
                )
            }
            R.id.getActiveIcon,
            R.id.getActiveText,
            R.id.getactiveInnerView,
            R.id.getActiveLayout -> {
                selectedFitnessGoal(
                    requireView().findViewById(R.id.getActiveLayout),
                    requireView().findViewById(R.id.getActiveIcon),
                    requireView().findViewById(R.id.getActiveText),
                    "generalFitness"
                )
            }
            // Frequency options register only their outer layout, and the string passed is the
            // value stored in userProfile.workoutFrequency.
            R.id.twoWeeksLayout -> {
                selectedWorkoutFrequency(
                    requireView().findViewById(R.id.twoWeeksLayout),
                    requireView().findViewById(R.id.twoWeeksText),
                    "2_times_week"
                )
            }
            R.id.threeWeeksLayout -> {
                selectedWorkoutFrequency(
                    requireView().findViewById(R.id.threeWeeksLayout),
                    requireView().findViewById(R.id.threeWeeksText),
                    "3_times_week"
                )
            }
            R.id.fourWeeksLayout -> {
                selectedWorkoutFrequency(
                    requireView().findViewById(R.id.fourWeeksLayout),
                    requireView().findViewById(R.id.fourWeeksText),
                    "4+_times_week"
                )
            }
            // Durations are passed in minutes, and selectedPlanDuration stores them as seconds.
            // For example, 20 becomes 1200.
            R.id.twentyMinutes -> {
                selectedPlanDuration(
                    requireView().findViewById(R.id.twentyMinutes),
                    requireView().findViewById(R.id.twentyMinutesText),
                    20
                )
            }
            R.id.thirtyMinutes -> {
                selectedPlanDuration(
                    requireView().findViewById(R.id.thirtyMinutes),
                    requireView().findViewById(R.id.thirtyMinutesText),
                    30
                )
            }
            R.id.fortyMinutes -> {
                // The forty-minute label id is spelled fourtyMinutesText in the layout, so it must
                // stay paired with fortyMinutes here and in unSelectedMinutesViews.
                selectedPlanDuration(
                    requireView().findViewById(R.id.fortyMinutes),
                    requireView().findViewById(R.id.fourtyMinutesText),
                    40
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workoutplans_goal_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The success callback runs in a fixed order. It assigns userProfile first, because both
        // setupFrequency and the continue handler read it, and it calls setupUi last, so no
        // listener from setupUi can fire before the profile exists. On error, logOnError handles
        // it, nothing is highlighted and no listeners are attached.
        val disposable = TestProfileRepositoryImpl.getUser()
            .subscribe({
                userProfile = it
                setupFrequency()
                setupUi()
            }, logOnError)
        // The subscription is handed to BaseFragment's disposeOnDetach.
        disposeOnDetach(disposable)
    }

    /**
     * Restores the saved selections by calling the same selected* methods as onClick. It passes an
     * empty string or 0 so that those methods only recolor the views and leave userProfile
     * unchanged. Unknown strings match no branch and leave that group without a highlight.
     */
    private fun setupFrequency() {
        // The goal and duration restoration sit inside this check too, so they run only when a
        // frequency has been saved.
        if (userProfile.workoutFrequency != null) {
            when (userProfile.workoutFrequency) {
                "2_times_week" -> {
                    selectedWorkoutFrequency(
                        requireView().findViewById(R.id.twoWeeksLayout),
                        requireView().findViewById(R.id.twoWeeksText),
                        ""
                    )
                }
                "3_times_week" -> {
                    selectedWorkoutFrequency(
                        requireView().findViewById(R.id.threeWeeksLayout),
                        requireView().findViewById(R.id.threeWeeksText),
                        ""
                    )
                }
                "4+_times_week" -> {
                    selectedWorkoutFrequency(
                        requireView().findViewById(R.id.fourWeeksLayout),
                        requireView().findViewById(R.id.fourWeeksText),
                        ""
                    )
                }
            }
            when (userProfile.fitnessGoal) {
                "loseWeight" -> {
                    selectedFitnessGoal(
                        requireView().findViewById(R.id.loseWeightLayout),
                        requireView().findViewById(R.id.loseWeightIcon),
                        requireView().findViewById(R.id.loseWeightText),
                        ""
                    )
                }
                "buildMuscle" -> {
                    selectedFitnessGoal(
                        requireView().findViewById(R.id.gainMuscleLayout),
                        requireView().findViewById(R.id.gainMuscleIcon),
                        requireView().findViewById(R.id.gainMuscleText),
                        ""
                    )
                }
                "generalFitness" -> {
                    selectedFitnessGoal(
                        requireView().findViewById(R.id.getActiveLayout),
                        requireView().findViewById(R.id.getActiveIcon),
                        requireView().findViewById(R.id.getActiveText),
                        ""
                    )
                }
            }
            // planDuration is stored in seconds, so integer division gives minutes. For example,
            // 1800 / 60 = 30 selects the thirty-minute option. A null value becomes 0 and matches
            // nothing. Because the division truncates, 1230 also gives 20, while 1500 gives 25 and
            // highlights nothing.
            when ((userProfile.planDuration ?: 0) / 60) {
                20 -> {
                    selectedPlanDuration(
                        requireView().findViewById(R.id.twentyMinutes),
                        requireView().findViewById(R.id.twentyMinutesText),
                        0
                    )
                }
                30 -> {
                    selectedPlanDuration(
                        requireView().findViewById(R.id.thirtyMinutes),
                        requireView().findViewById(R.id.thirtyMinutesText),
                        0
                    )
                }
                40 -> {
                    selectedPlanDuration(
                        requireView().findViewById(R.id.fortyMinutes),
                        requireView().findViewById(R.id.fourtyMinutesText),
                        0
                    )
                }
            }
        }
    }

    /**
     * Sets the icon text from ArgusIconMap by key and registers this fragment as the click
     * listener for every option view. The continue button gets its own lambda instead.
     */
    private fun setupUi() {
        requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon)
            .setText(ArgusIconMap.getInstance().get("lose-weight"))
        requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon)
            .setText(ArgusIconMap.getInstance().get("gain-muscle"))
        requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon)
            .setText(ArgusIconMap.getInstance().get("get-active"))
        // These ids must match the case labels in onClick. Any view registered here without a
        // matching label is clickable but does nothing.
        requireView().findViewById<LinearLayout>(R.id.loseWeightInnerView).setOnClickListener(this)
        requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.loseWeightText).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.loseWeightLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.gainMuscleInnerView).setOnClickListener(this)
        requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.gainMuscleText).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.gainMuscleLayout).setOnClickListener(this)
        requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.getActiveText).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.getactiveInnerView).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.getActiveLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.twoWeeksLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.threeWeeksLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.fourWeeksLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.twentyMinutes).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.thirtyMinutes).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.fortyMinutes).setOnClickListener(this)
        // The defaults are applied before logging and saving, so both the event and the stored
        // profile always have all three fields set. The defaults match the first option of each
        // group: two times a week, lose weight and 20 minutes, stored as 1200 seconds.
        requireView().findViewById<XMLTypefaceTextView>(R.id.continuebtn).setOnClickListener{
            if (userProfile.workoutFrequency == null) { // by default 2_times_week
                userProfile.workoutFrequency = "2_times_week"
            }
            if (userProfile.fitnessGoal == null) { // by default loseWeight
                userProfile.fitnessGoal = "loseWeight"
            }
            if (userProfile.planDuration == null) { // by default 20 mins
                userProfile.planDuration = 20 * 60
            }
            logCleverTapEvents(userProfile)
            // The unchecked cast requires the host activity to be a
            // WorkoutPlansOnboardingFragmentManager. Any other host throws ClassCastException
            // after the profile has already been saved.
            TestProfileRepositoryImpl.updateUser(userProfile)
            (activity as WorkoutPlansOnboardingFragmentManager)
                .changeFragment(SelectWeekPlanFragment(), false, "SelectWeekPlanFragment")
        }
    }

    /**
     * A new CleverTapEventsLogger is created for each press of continue, and the whole profile is
     * passed along with the event name.
     */
    private fun logCleverTapEvents(userProfile: UserProfile) {
        val logger = CleverTapEventsLogger()
        logger.logWorkoutPlanGoalSetupEvents("Workout Plan - Goal Setup", userProfile)
    }

    /**
     * Resets all three duration options and then highlights the chosen one. It writes planDuration
     * in seconds only for a positive minute value, which is why setupFrequency passes 0 to restore
     * the highlight without changing the stored value.
     */
    private fun selectedPlanDuration(
        selectedView: RelativeLayout,
        selectedTextView: TextView,
        selectedPlanDuration: Int
    ) {
        unSelectedMinutesViews()
        selectedView(selectedView, selectedTextView)
        if(selectedPlanDuration > 0) {
            userProfile.planDuration = selectedPlanDuration * 60
        }
    }

    /**
     * Resets all three goal cards and highlights the chosen one. It writes fitnessGoal only when
     * the value is non-empty, so the empty string from setupFrequency changes only the colors.
     */
    private fun selectedFitnessGoal(
        selectedLayout: RelativeLayout,
        selectedIcon: CenteredCustomFontView,
        selectedText: TextView,
        selectedGoalValue: String
    ) {
        defaultUnselectedView()
        clickedView(selectedLayout, selectedIcon, selectedText)
        if(selectedGoalValue.isNotEmpty()) {
            userProfile.fitnessGoal = selectedGoalValue
        }
    }

    /**
     * Same reset, highlight and conditional write pattern as the goal and duration groups, applied
     * to the three frequency options and userProfile.workoutFrequency.
     */
    private fun selectedWorkoutFrequency(
        selectedView: RelativeLayout,
        selectedTextView: TextView,
        workoutFrequency: String
    ) {
        unSelectedWeekViews()
        selectedView(selectedView, selectedTextView)
        if(workoutFrequency.isNotEmpty()) {
            userProfile.workoutFrequency = workoutFrequency
        }
    }

    /**
     * The highlighted look: the background is tinted with the workout color and the label turns
     * white. The unselect helpers reverse this with a grey tint and workout-colored text.
     */
    private fun selectedView(selectedView: RelativeLayout, selectedTextView: TextView) {
        ViewUtils.tintIfPossible(selectedView, requireContext(), R.color.workout)
        selectedTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * Returns every frequency option to the unselected look. Resetting all three before
     * highlighting one ensures only one frequency appears selected at a time.
     */
    private fun unSelectedWeekViews() {
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.fourWeeksLayout), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.threeWeeksLayout), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.twoWeeksLayout), requireContext(), R.color.bg_light_grey_color)
        requireView().findViewById<XMLTypefaceTextView>(R.id.fourWeeksText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.threeWeeksText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.twoWeeksText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
    }

    /**
     * Returns every duration option to the unselected look, for the same one-at-a-time reason as
     * unSelectedWeekViews.
     */
    private fun unSelectedMinutesViews() {
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.thirtyMinutes), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.twentyMinutes), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.fortyMinutes), requireContext(), R.color.bg_light_grey_color)
        requireView().findViewById<XMLTypefaceTextView>(R.id.thirtyMinutesText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.twentyMinutesText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.fourtyMinutesText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
    }

    /**
     * The goal-card version of selectedView. It also whitens the icon, because goal cards have an
     * icon and frequency and duration options do not.
     */
    private fun clickedView(
        selectedLayout: RelativeLayout,
        selectedIcon: CenteredCustomFontView,
        selectedText: TextView
    ) {
        ViewUtils.tintIfPossible(selectedLayout, requireContext(), R.color.workout)
        selectedIcon.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        selectedText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * Resets all three goal cards, including their icons, to the grey background with
     * workout-colored text and icon. This undoes whatever clickedView last applied.
     */
    private fun defaultUnselectedView() {
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.gainMuscleLayout), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.loseWeightLayout), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById(R.id.getActiveLayout), requireContext(), R.color.bg_light_grey_color)
        requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.gainMuscleText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.loseWeightText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.getActiveText).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
    }
}
