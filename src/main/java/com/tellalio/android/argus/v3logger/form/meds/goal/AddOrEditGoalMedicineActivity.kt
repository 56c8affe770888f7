/*
 * Adds or edits a goal medicine by specialising the generic medicine form activity.
 * readIntentExtras decodes the mode, the goal-list flag and, in edit mode, the wrapped medicine
 * from the launching intent. createFieldsFragment then builds the matching goal fragment from the
 * fields set there. The companion launchers start the screen either directly or for a result under
 * request code 1001.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineActivity
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineFragment

class AddOrEditGoalMedicineActivity : AddOrEditMedicineActivity() {
    private var shouldOpenMedicineGoalListActivity: Boolean = false
    private var goalMedicineToEdit: GoalMedicineWrapper? = null

    override fun readIntentExtras() {
        mode = getIntent().extras?.getString(MODE_KEY) ?: "ADD_MODE"
        // getBoolean already yields false for a missing key, so this fallback only applies when
        // the intent carries no extras at all.
        shouldOpenMedicineGoalListActivity =
            getIntent().extras?.getBoolean(SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY)
                ?: SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE
        if (EDIT_MODE == mode) {
            // Extras cannot be null here, since mode equalled EDIT_MODE only by being read from
            // them. The wrapper itself may be absent, and then medicineToEdit is set to null.
            goalMedicineToEdit = getIntent().extras!!.get(MODEL_TO_EDIT_KEY) as GoalMedicineWrapper?
            medicineToEdit = goalMedicineToEdit?.getMedicine()
        }
    }

    override fun createFieldsFragment(): AddOrEditMedicineFragment {
        return if (EDIT_MODE == mode) {
            // Edit mode needs the wrapper read in readIntentExtras; if it was missing, the
            // non-null assertion throws here.
            AddOrEditGoalMedicineFragment.newEditInstance(
                goalMedicineToEdit!!,
                shouldOpenMedicineGoalListActivity
            )
        } else {
            AddOrEditGoalMedicineFragment.newInstance(shouldOpenMedicineGoalListActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Close this screen once the activity started by startForExitResult reports success
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        private const val EDIT_MODE = "EDIT_MODE"
        private const val MODEL_TO_EDIT_KEY = "MODEL_TO_EDIT_KEY"
        private const val MODE_KEY = "MODE_KEY"
        private val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY: String =
            "SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY"
        private val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE: Boolean = false

        /**
         * Adds each caller-supplied flag in turn and never puts a mode extra, so the screen opens
         * in add mode.
         */
        fun start(
            context: Context,
            shouldOpenMedicineGoalListActivity: Boolean,
            vararg intentFlags: Int
        ) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, AddOrEditGoalMedicineActivity::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            intent.putExtra(
                SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY,
                shouldOpenMedicineGoalListActivity
            )
            context.startActivity(intent)
        }

        /**
         * Takes an Activity because the launch asks for a result under request code 1001, the code
         * onActivityResult checks. Like start, it sets no mode, so the screen opens in add mode.
         */
        fun startForExitResult(
            context: Activity,
            shouldOpenMedicineGoalListActivity: Boolean
        ) {
            val intent = Intent(context, AddOrEditGoalMedicineActivity::class.java)
            intent.putExtra(
                SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY,
                shouldOpenMedicineGoalListActivity
            )
            context.startActivityForResult(intent, 1001)
        }
    }
}
