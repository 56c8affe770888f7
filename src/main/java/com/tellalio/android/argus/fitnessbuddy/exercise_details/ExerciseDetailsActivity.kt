/*
 * Hosts the exercise details screen. start() writes an exercise id and two flags into the Intent
 * under the companion's keys. onCreate reads them back under the same keys, builds an
 * ExerciseDetailsFragment from them and passes it to the base class's push.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R

class ExerciseDetailsActivity : BaseFragmentActivity() {

    companion object {

        /** Extra key for exercise id.  */

        const val EXERCISE_ID: String = "EXERCISE_ID"
        const val ADD_EXERCISE_OPTION: String = "add_exercise_option"
        const val HIDE_LOG_BUTTON: String = "hide_log_button"

        /**
         * The default values let callers pass only the context and the id.
         */
        fun start(context: Context,
                  exerciseId: Long,
                  addExerciseOption: Boolean = false,
                  hideLogButton: Boolean = false) {
            val intent = Intent(context, ExerciseDetailsActivity::class.java)
            intent.putExtra(EXERCISE_ID, exerciseId)
            intent.putExtra(ADD_EXERCISE_OPTION, addExerciseOption)
            intent.putExtra(HIDE_LOG_BUTTON, hideLogButton)
            context.startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_categories)
        var args: Bundle? = intent.extras
        // The fallbacks cover only a missing extras Bundle; a Bundle that lacks a key still yields
        // 0 or false from getLong and getBoolean.
        val exerciseId = args?.getLong(EXERCISE_ID) ?: 0
        val addExerciseOption = args?.getBoolean(ADD_EXERCISE_OPTION) ?: false
        val hideLogButton = args?.getBoolean(HIDE_LOG_BUTTON) ?: false
        val fragment = ExerciseDetailsFragment.create(exerciseId, addExerciseOption, hideLogButton)
        push(fragment)

    }


}
