/*
 * Extends the base medicine add/edit form with goal fields: a dosage box, a frequency spinner and
 * a tracking switch. readArguments takes the mode and flags from the bundle built by the two
 * factories. In edit mode, initEditMode fills the views from the goal wrapper and keeps it in step
 * through Rx subscriptions released on detach. createMedicine reads the same views into a
 * Medicine. onMedicineAddedOrEdited records a check-in for the current user, may open the goal
 * list screen, then defers to the base class.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineFrequency
import com.tellalio.android.argus.medicines.model.MedicineFrequencyMapper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineFragment
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import java.math.BigDecimal

class AddOrEditGoalMedicineFragment:AddOrEditMedicineFragment(){
    private var goalMedicineToEdit:GoalMedicineWrapper?=null
    /**
     * Set from the arguments; when true, a finished save also starts MedicineGoalListActivity.
     */
    private var shouldOpenMedicineGoalListActivity:Boolean = false
    val goalsService:GoalsService = GoalsService.Default()
    val userProfileRepository:UserProfileRepository = UserProfileRepositoryImpl()

    companion object {
        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY = "SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY"
        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE = false
        // MODE_KEY is left out, so readArguments falls back to "ADD_MODE"; JUST_FIXED_DOSAGE is
        // always true.
        fun newInstance(shouldOpenMedicineGoalListActivity: Boolean = SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE): AddOrEditGoalMedicineFragment {
                val fragment = AddOrEditGoalMedicineFragment()
            fragment.arguments = bundleOf(SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY to shouldOpenMedicineGoalListActivity,
            "JUST_FIXED_DOSAGE" to true)
            return fragment
        }

        // The wrapper travels in the bundle, so bundleOf must accept its type or it throws.
        fun newEditInstance(medicine:GoalMedicineWrapper,shouldOpenMedicineGoalListActivity: Boolean = SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE): AddOrEditGoalMedicineFragment {
            val fragment = AddOrEditGoalMedicineFragment()
            fragment.arguments = bundleOf("MODE_KEY" to "EDIT_MODE",
                "MODEL_TO_EDIT_KEY" to medicine,
                SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY to shouldOpenMedicineGoalListActivity,
                "JUST_FIXED_DOSAGE" to true
            )
            return fragment
        }
    }

    override fun readArguments() {
        val bundle = arguments
        mode = bundle?.getString("MODE_KEY") ?: "ADD_MODE"
        // getBoolean gives false for a missing key, so both fallbacks agree.
        shouldOpenMedicineGoalListActivity = bundle?.getBoolean(SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY) ?: false
        if(mode == "EDIT_MODE") {
            // In edit mode the model is required: a missing or wrongly typed value crashes here.
            // medicineToEdit hands the inner Medicine to the base class.
            goalMedicineToEdit = arguments!!.get("MODEL_TO_EDIT_KEY") as GoalMedicineWrapper
            medicineToEdit = goalMedicineToEdit!!.medicine
        }
        // The safe cast maps an absent or non-Boolean value to false.
        justFixedDosage = (arguments!!.get("JUST_FIXED_DOSAGE") as? Boolean) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpAdapterIfNeeded()
        // Hides the fixed/flexible dosage section, leaving only the dosage field.
        if(justFixedDosage) {
            turnOffFixedFlexibleDosage()
        }
    }

    override fun getLayout(): Int =R.layout.fragment_add_or_edit_goal_medicine

    private fun turnOffFixedFlexibleDosage() {
        requireView().findViewById<ConstraintLayout>(R.id.fixedMedicineLayout).visibility=View.GONE
        requireView().findViewById<View>(R.id.fixedMedicineSeparator).visibility=View.GONE
    }

    override fun initEditMode() {
        super.initEditMode()
        val medicine = goalMedicineToEdit!!
        // The dosage is shown without trailing zeros, e.g. 12.0 appears as "12" and 12.6 as "12.6".
        requireView().findViewById<EditText>(R.id.dosage).setText(formatDosage(medicine.medicine.dosage))
        // Text that does not parse, such as "" or "-", is filtered out, so the last valid dosage
        // stays on the model while the user edits.
        disposeOnDetach(RxTextView.textChangeEvents(requireView().findViewById<EditText>(R.id.dosage)).filter { it.text().toString().toDoubleOrNull() !=null }.map { it.text().toString().toDouble() }
            .subscribe({
                medicine.medicine.dosage = it
            }, {
                logOnError(it)
            }))
        // With no frequency the spinner keeps its default. indexOf works because the adapter lists
        // MedicineFrequency.values() in the same order, making position equal ordinal.
        medicine.frequency?.let { freq ->
            setUpAdapterIfNeeded()
            requireView().findViewById<Spinner>(R.id.frequencyValue).setSelection(MedicineFrequency.values().indexOf(freq))
        }
        // RxBinding emits the current position on subscribe, so the wrapper's frequency is set at
        // once to whatever the spinner shows.
        disposeOnDetach(RxAdapterView.itemSelections(requireView().findViewById<Spinner>(R.id.frequencyValue)).subscribe({
            medicine.frequency =MedicineFrequency.values().get(it)
        }, {
            logOnError(it)
        }))
        val switch = requireView().findViewById<SwitchCompat>(R.id.trackingSwitch)
        switch.isChecked =medicine.trackAsGoal
        // checkedChanges also emits the current state immediately; every change is written to the
        // inner Medicine.
        disposeOnDetach(RxCompoundButton.checkedChanges(switch).subscribe({
            medicine.medicine.trackAsGoal = it
        }, {
            logOnError(it)
        }))
    }

    override fun createMedicine(): Medicine {
        val med = super.createMedicine()
        val value = requireView().findViewById<EditText>(R.id.dosage).text.toString()
        // Empty or unparseable text leaves the dosage set by the base class unchanged.
        if(value.isNotEmpty()) {
            value.toDoubleOrNull()?.let { med.dosage = it }
        }
        val frequencyMapper = MedicineFrequencyMapper.Default()
        // selectedItem is null only when the spinner has no items; otherwise the enum is converted
        // to the API form.
        requireView().findViewById<Spinner>(R.id.frequencyValue).selectedItem?.let { med.frequency = frequencyMapper.mapToApiModel(it as MedicineFrequency) }
        val switch = requireView().findViewById<SwitchCompat>(R.id.trackingSwitch)
        med.trackAsGoal=switch.isChecked

        return med
    }

    override fun addOrEditMedicine(medicine: Medicine) {
        super.addOrEditMedicine(medicine )
    }

    override fun onMedicineAddedOrEdited(medicine: Medicine) {
        // The user lookup runs asynchronously, and errors are only logged. The goal-list launch
        // and the base call below do not wait for this check-in insert.
        disposeOnDetach(userProfileRepository.getUser().compose(SchedulersHelper.computingSingle()).subscribe({
            CheckinSyncServiceAPI.insertMedicineCheckIn(activity!!,it, DoseOfMedicine(medicine),medicine.id)
        }, {
            Log.e(it)
        }))

        if(shouldOpenMedicineGoalListActivity) {
            MedicineGoalListActivity.startForResult(activity!!)
        }
        super.onMedicineAddedOrEdited(medicine)
    }

    /**
     * toPlainString avoids scientific notation: 100.0 strips to 1E+2 but prints "100". A null
     * dosage gives "".
     */
    private fun formatDosage(dosage: Double?): String =
        dosage?.let { BigDecimal.valueOf(it).stripTrailingZeros().toPlainString() } ?: ""

    private fun setUpAdapterIfNeeded() {
        // Called from both onViewCreated and initEditMode. The null check keeps a second call from
        // swapping the adapter, which would drop the selection already set.
        if(requireView().findViewById<Spinner>(R.id.frequencyValue).adapter==null) {
            val frequencyAdapter = ArrayAdapter<MedicineFrequency>(requireContext(), R.layout.end_gravity_spinner_item, MedicineFrequency.values())
            frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.frequencyValue).adapter = frequencyAdapter
        }

    }
}
