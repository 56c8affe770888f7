/*
 * Edits a daily carbs goal in a text field. Each non-empty edit copies the text into a label and
 * saves. saveGoal() fetches the user profile, registers the typed carbs value and a fixed meals
 * goal of 3.0 against it, and then updates the user with that profile. refresh() puts the stored
 * carbs goal into the field, and the text watcher then saves it again. Unlike the other goal
 * screens, this one uses fixed key strings and a service created per instance.
 */
package com.tellalio.android.argus.profile

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GBMealsGoalsFragment : GoalBaseFragment() {

    /**
     * Here each fragment instance creates its own service, rather than sharing one through the
     * companion object.
     */
    private val goalsService: GoalsService = GoalsService.Default()

    companion object {

        private var CARBS_GOAL_KEY = "consumedcalories-totalCarbs"
        private var MEALS_GOAL_KEY = "consumedcalories-meals"

        private val DEFAULT_MEALS_GOAL = 3.0

        /**
         *
         * @return A new instance of fragment GBMealsGoalsFragment.
         */
        fun newInstance(): Fragment =
                GBMealsGoalsFragment().apply {
                    arguments = Bundle()
                }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gb_meal_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the field already has text as the view is created, the cursor is placed after the
        // last character.
        if (requireView().findViewById<EditText>(R.id.editTextCarbs).text.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextCarbs).setSelection(requireView().findViewById<EditText>(R.id.editTextCarbs).text.length)
        }

        requireView().findViewById<EditText>(R.id.editTextCarbs).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done hides the keyboard. Returning false lets the editor still handle the action
                // itself.
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.editTextCarbs).windowToken, 0)
            }
            false
        }

        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clearing the field leaves the label as it was and saves nothing.
                if(s.toString().isNotEmpty()) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.carbsTextValue).text = s.toString()

                    // save changes
                    saveGoal()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
            }
        }
        requireView().findViewById<EditText>(R.id.editTextCarbs).addTextChangedListener(textWatcher)
    }

    override fun saveGoal() {
        super.saveGoal()
            // get the user in order to register the goal
            userProfileRepository.getUser().subscribe({ userProfile ->
                // An empty field (no goal typed yet) saves nothing, as the watcher does.
                val carbs: Double = requireView().findViewById<EditText>(R.id.editTextCarbs).text.toString().toDoubleOrNull()
                        ?: return@subscribe
                // For example, "45" is registered as 45.0. Text that is not a number, such as ".",
                // returns before anything is registered.
                goalsService.registerTrackingCarbsGoal(CARBS_GOAL_KEY, carbs, userProfile)

                // Default goal for meals is 3
                goalsService.registerTrackingMealsGoal(MEALS_GOAL_KEY, DEFAULT_MEALS_GOAL, userProfile)

                // The profile passed to both register calls is the one handed to updateUser.
                userProfileRepository.updateUser(userProfile, true)
            }, { error ->
                Log.e(error)
            }   ).also(::disposeOnDetach)

    }

    override fun refresh() {
        super.refresh()

        goalsService.getGoalForSimpleType(CARBS_GOAL_KEY)?.let {
            // A goal without a value sets the field to "". The watcher then skips saving, while
            // any stored number is saved again through the watcher.
            requireView().findViewById<EditText>(R.id.editTextCarbs).setText(it.value?.toString() ?: "")
        }
    }
}
