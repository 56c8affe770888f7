/*
 * Shows a form for creating a new medicine or changing an existing one, then either hands the
 * result back to the hosting activity or sends it to MedicineService. Arguments are read first,
 * then the views and chip groups are built with defaults, and in edit mode the stored medicine's
 * values are written over those defaults, so onViewCreated must run these steps in a fixed order.
 * User input is held in fields such as insulinType, medicineUnit, dosage and dosageType, and in
 * edit mode several listeners also write straight into medicineToEdit. saveMedicine builds a fresh
 * Medicine from those fields and the views, checks the name and passes it to addOrEditMedicine.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.get
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineFrequency
import com.tellalio.android.argus.medicines.model.MedicineFrequencyMapper
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.toastOnError
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import java.util.UUID

open class AddOrEditMedicineFragment : DisposableFragment() {

    companion object {
        const val MODEL_TO_EDIT_KEY = "MODEL_TO_EDIT_KEY"
        const val MODE_KEY = "MODE_KEY"
        const val ADD_MODE = "ADD_MODE"
        const val EDIT_MODE = "EDIT_MODE"
        private const val STARTS_FOR_RESULT = "STARTS_FOR_RESULT"
        const val JUST_FIXED_DOSAGE = "JUST_FIXED_DOSAGE"
        /**
         * One logger instance shared by every fragment of this class; it is used only for the
         * creation event in add mode.
         */
        private val cleverTapEventsLogger = CleverTapEventsLogger()

        /**
         * startForResult tells if it is starting for result of saving.
         */
        fun newInstance(startForResult: Boolean = false): AddOrEditMedicineFragment =
            AddOrEditMedicineFragment()
                .apply { arguments = bundleOf("STARTS_FOR_RESULT" to startForResult) }

        /**
         * startForResult tells if it is starting for result of saving.
         */
        fun newEditInstance(
            medicine: Medicine,
            startForResult: Boolean = false
        ): AddOrEditMedicineFragment =
            AddOrEditMedicineFragment()
                .apply {
                    // STARTS_FOR_RESULT is put by both factory methods, which the non-null cast in
                    // readArguments relies on; the medicine is read back with a cast to Medicine.
                    arguments = bundleOf(
                        MODE_KEY to EDIT_MODE,
                        MODEL_TO_EDIT_KEY to medicine,
                        "STARTS_FOR_RESULT" to startForResult
                    )
                }
    }

    private lateinit var rootView: View
    /**
     * Last number parsed from the dosage field; it stays 0.0 until a valid number is typed or, in
     * edit mode, until the stored dosage is loaded.
     */
    private var dosage: Double = 0.0
    private var insulinValues = arrayOf("Bolus", "Basal")
    private var medicineUnitsValues = arrayOf("Units", "Mg", "Pills", "Puffs", "Suppositories")
    /**
     * These defaults equal the first chip of each group, which is checked at start; a programmatic
     * check fires no click listener, so the defaults must match those chips.
     */
    private var insulinType = insulinValues[0]
    private var medicineUnit = medicineUnitsValues[0]
    /**
     * Either "Flexible" or "Fixed"; it is passed to Medicine.setDosageType when saving, and also
     * on switch changes in edit mode.
     */
    private var dosageType = "Flexible"
    /**
     * Set only by the insulin switch listener; while false, createMedicine saves no insulin type.
     */
    private var insulinSelected = false
    private var trackMedicineSelected = false
    /**
     * Comes from the optional JUST_FIXED_DOSAGE argument; when true the fixed-dosage switch gets
     * no listener and dosageType starts as "Fixed".
     */
    protected var justFixedDosage = false
    private var startsForResult = false
    /**
     * Reused by createMedicine so an edit keeps the same id; in add mode it is null and a random
     * UUID is used instead.
     */
    private var existingMedicineId: String? = null
    private val medicineService: MedicineService = MedicineService.Default()

    protected lateinit var mode: String
    /**
     * Non-null only in edit mode; listeners change it in place while the user edits, apart from
     * the new object createMedicine builds.
     */
    protected var medicineToEdit: Medicine? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // getLayout lets subclasses inflate a different layout.
        rootView = inflater.inflate(getLayout(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: arguments set mode and justFixedDosage, which initViews reads; the
        // adapter must exist before edit mode selects a frequency; initStartingDosageType then
        // sets dosageType from justFixedDosage, for example true gives "Fixed"; initMode runs last
        // so stored values replace the defaults just given to chips and switches.
        readArguments()
        setUpAdapterIfNeeded()
        initViews()
        initStartingDosageType()
        initMode()
    }

    private fun initStartingDosageType() {
        dosageType =
            if (justFixedDosage) "Fixed" else "Flexible"
    }

    protected open fun readArguments() {
        // Without MODE_KEY, as from newInstance, the form runs in add mode.
        mode = arguments?.getString(MODE_KEY) ?: ADD_MODE

        if (mode == EDIT_MODE) {
            medicineToEdit = requireArguments().get(MODEL_TO_EDIT_KEY) as Medicine
        }

        // Hard cast, so the key must be present.
        startsForResult = requireArguments().get(STARTS_FOR_RESULT) as Boolean

        // Safe cast: this key is optional and a missing value counts as false.
        justFixedDosage = requireArguments().get(JUST_FIXED_DOSAGE) as? Boolean ?: false
    }

    private fun setUpAdapterIfNeeded() {
        val spinner = requireView().findViewById<Spinner>(R.id.frequencyValue)
        // An adapter is built only when the spinner has none, so the second call from initEditMode
        // keeps the first one. It lists MedicineFrequency.values() in order, so spinner position 0
        // is values()[0], position 1 is values()[1], and so on.
        if (spinner.adapter == null) {
            val adapter = ArrayAdapter<MedicineFrequency>(
                requireContext(),
                R.layout.end_gravity_spinner_item, MedicineFrequency.values()
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.frequencyValue).adapter =
                adapter
        }
    }

    private fun initViews() {
        initInsulinView()
        initInsulinDivider()
        initMedicineNameTextView()
        initInsulineSwitch()
        // With justFixedDosage the fixed-dosage switch gets no listener and its views stay as the
        // layout sets them.
        if (!justFixedDosage) {
            initFixedDosageSwitch()
        }
        initDosageAmount()
        initInsulinChips()
        initMedicineUnitChips()
    }

    private fun initMode() {
        if (mode == EDIT_MODE) {
            initEditMode()
        }
    }

    protected open fun initEditMode() {
        // Only reached in edit mode, where readArguments has set medicineToEdit.
        val medicine = medicineToEdit!!
        existingMedicineId = medicine.id

        medicine.name?.let {
            requireView().findViewById<EditText>(R.id.medicineName).setText(it)
        }

        // A stored insulin type checks the chip whose tag equals it and turns the insulin switch
        // on, whose listener sets insulinSelected and shows the insulin views; with no type the
        // switch is set off.
        medicine.insulin_type?.let { type ->
            insulinType = type
            for (i in requireView().findViewById<ChipGroup>(R.id.insulinChipGroup).children) {
                if (i.tag == insulinType) {
                    requireView().findViewById<ChipGroup>(R.id.insulinChipGroup).check(i.id)
                }
            }
            requireView().findViewById<SwitchCompat>(R.id.insulineSwitch).isChecked = true
        } ?: run {
            requireView().findViewById<SwitchCompat>(R.id.insulineSwitch).isChecked = false
        }

        // Chips are matched by tag, which equals the chip text, so a stored unit outside
        // medicineUnitsValues checks no chip but still becomes medicineUnit.
        medicine.units?.let { units ->
            medicineUnit = units
            for (i in requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup).children) {
                if (i.tag == medicineUnit) {
                    requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup).check(i.id)
                }
            }
        }

        // Sets the fixed-dosage switch and dosageType from the stored medicine; skipped when
        // justFixedDosage already forces "Fixed".
        if (!justFixedDosage) {
            initMedicineDosage(medicine.isFixedDosage())
        }

        // The dosage listener from initDosageAmount is already subscribed, so this setText fires
        // it and parses the same value back; 5.0 is shown as "5.0".
        dosage = medicine.dosage
        requireView().findViewById<EditText>(R.id.dosageAmountEditText).setText(dosage.toString())

        medicine.frequency?.let { freq ->
            setUpAdapterIfNeeded()
            // Position of the stored frequency in enum order, which is also the adapter's order.
            val freqPos = MedicineFrequency.values().indexOf(freq)
            requireView().findViewById<Spinner>(R.id.frequencyValue).setSelection(freqPos)
        }

        // itemSelections emits the current position at subscription and each later selection; each
        // is mapped through MedicineFrequencyMapper into medicineToEdit.
        RxAdapterView.itemSelections(requireView().findViewById<Spinner>(R.id.frequencyValue))
            .subscribe(
                { freqSelectedPos ->
                    val mapper: MedicineFrequencyMapper = MedicineFrequencyMapper.Default()
                    // A negative position means no item is selected, so the frequency is left
                    // unchanged.
                    if (freqSelectedPos < 0) return@subscribe
                    medicine.frequency = mapper.mapToApiModel(
                        MedicineFrequency.values()[freqSelectedPos]
                    )
                },
                { logOnError(it) }
            ).disposeOnDetach()

        // Set before subscribing, so the value checkedChanges emits at subscription is the stored
        // setting.
        requireView().findViewById<SwitchCompat>(R.id.trackingSwitch).isChecked =
            medicine.getTrackAsGoal()

        RxCompoundButton.checkedChanges(requireView().findViewById<SwitchCompat>(R.id.trackingSwitch))
            .subscribe(
                { medicine.setTrackAsGoal(it) },
                { logOnError(it) }
            ).disposeOnDetach()
    }

    /**
     * Hidden at start; the insulin switch listener shows it when switched on.
     */
    private fun initInsulinDivider() {
        requireView().findViewById<View>(R.id.insulinDivider).visibility = View.GONE
    }

    /**
     * Also hidden at start and shown by the insulin switch listener.
     */
    private fun initInsulinView() {
        requireView().findViewById<RelativeLayout>(R.id.insulinView).visibility = View.GONE
    }

    private fun initMedicineNameTextView() {
        requireView().findViewById<EditText>(R.id.medicineName).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Any typing clears the field's hint.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<EditText>(R.id.medicineName).hint = ""
            }
        })
    }

    private fun initInsulineSwitch() {
        requireView().findViewById<SwitchCompat>(R.id.insulineSwitch)
            .setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    insulinSelected = true
                    requireView().findViewById<RelativeLayout>(R.id.insulinView).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.insulinDivider).visibility = View.VISIBLE
                } else {
                    insulinSelected = false
                    requireView().findViewById<RelativeLayout>(R.id.insulinView).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.insulinDivider).visibility = View.GONE
                    // Turning insulin off in edit mode also clears the type on medicineToEdit;
                    // createMedicine clears it on its own object through insulinSelected.
                    if (mode == EDIT_MODE) {
                        medicineToEdit?.insulin_type = null
                    }
                }
            }
        // Covers a switch already on from the layout, where no change event fires; only the
        // insulin view is shown here, not the divider.
        if (requireView().findViewById<SwitchCompat>(R.id.insulineSwitch).isChecked) {
            requireView().findViewById<RelativeLayout>(R.id.insulinView).visibility = View.VISIBLE
        }
    }

    private fun initFixedDosageSwitch() {
        requireView().findViewById<SwitchCompat>(R.id.fixedDosageSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                initMedicineDosage(isChecked)
            }
        // Syncs the dosage views with the switch's current state; setting isChecked to the value
        // it already has fires no listener.
        initDosageViews(requireView().findViewById<SwitchCompat>(R.id.fixedDosageSwitch).isChecked)
    }

    private fun initDosageAmount() {
        // skipInitialValue ignores the text present at subscription; text that is not a Double,
        // such as "" or "1.2.3", is dropped so dosage keeps the last valid number, while "2.5"
        // sets it to 2.5.
        RxTextView.afterTextChangeEvents(requireView().findViewById<EditText>(R.id.dosageAmountEditText))
            .skipInitialValue()
            .map { it.editable().toString() }
            .filter { it.toDoubleOrNull() != null }
            .map { it.toDouble() }
            .subscribe(
                { result ->
                    dosage = result
                    if (mode == EDIT_MODE) {
                        medicineToEdit?.dosage = dosage
                    }
                },
                { logOnError(it) }
            ).disposeOnDetach()
    }

    private fun initMedicineDosage(isFixed: Boolean) {
        initDosageViews(isFixed)
        dosageType = if (isFixed) {
            "Fixed"
        } else {
            "Flexible"
        }
        if (mode == EDIT_MODE) {
            medicineToEdit?.setDosageType(dosageType)
        }
    }

    /**
     * Shows the amount view only for fixed dosage. If the switch value changes here, its listener
     * calls initMedicineDosage, which calls this again with the same value, and that second call
     * changes nothing.
     */
    private fun initDosageViews(isFixed: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.medicineDosageView).visibility =
            if (isFixed) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<SwitchCompat>(R.id.fixedDosageSwitch).isChecked = isFixed
    }

    private fun initInsulinChips() {
        for (res in insulinValues) {
            // Inflated with the group as parent for layout params but not attached; it is added to
            // the group below.
            val chip = LayoutInflater.from(activity)
                .inflate(
                    R.layout.chip_default,
                    requireView().findViewById<ChipGroup>(R.id.insulinChipGroup),
                    false
                ) as Chip
            chip.text = res
            chip.isCheckable = true
            chip.checkedIcon = null
            chip.isClickable = true
            // The tag holds the same string as the text; initEditMode finds chips by this tag.
            chip.tag = res
            // Only a click that leaves the chip checked changes insulinType.
            chip.setOnClickListener {
                if (chip.isChecked) {
                    insulinType = (it as TextView).text.toString()
                }
            }
            requireView().findViewById<ChipGroup>(R.id.insulinChipGroup).addView(chip)
        }

        // Captured by the listener below and updated on each real selection.
        var previousSelection =
            requireView().findViewById<ChipGroup>(R.id.insulinChipGroup)[0].id


        requireView().findViewById<ChipGroup>(R.id.insulinChipGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == -1) {
                    group.check(previousSelection)
                } else {
                    previousSelection = checkedId
                }
            }

        // Checks the first chip, Bolus, and the listener then stores its id as previousSelection.
        requireView().findViewById<ChipGroup>(R.id.insulinChipGroup).check(
            requireView().findViewById<ChipGroup>(R.id.insulinChipGroup)[0].id
        )
    }

    /**
     * Builds the unit chips the same way as the insulin chips, with tags equal to their text,
     * keeps one unit selected the same way, and checks the first chip, Units, to match
     * medicineUnit's default.
     */
    private fun initMedicineUnitChips() {
        for (res in medicineUnitsValues) {
            val chip = LayoutInflater.from(activity)
                .inflate(
                    R.layout.chip_default,
                    requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup),
                    false
                ) as Chip
            chip.text = res
            chip.isCheckable = true
            chip.checkedIcon = null
            chip.isClickable = true
            chip.tag = res
            chip.setOnClickListener {
                if (chip.isChecked) {
                    medicineUnit = (it as TextView).text.toString()
                }
            }
            requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup).addView(chip)
        }

        var previousSelection =
            requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup)[0].id


        requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == -1) {
                    group.check(previousSelection)
                } else {
                    previousSelection = checkedId
                }
            }

        requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup).check(
            requireView().findViewById<ChipGroup>(R.id.medicineUnitChipGroup)[0].id
        )
    }

    /**
     * createMedicine runs before the name check, so its subscriptions exist even when the check
     * fails; an empty name only marks the name field and saves nothing.
     */
    fun saveMedicine() {
        val medicine = createMedicine()
        if (medicine.name.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.medicineName).error =
                getString(R.string.please_fill_in_this_field)
            requireView().findViewById<EditText>(R.id.medicineName).isFocusable = true
        } else {
            addOrEditMedicine(medicine)
        }
    }

    protected open fun createMedicine(): Medicine {
        val medicine = Medicine()
        medicine.id = existingMedicineId ?: UUID.randomUUID().toString()
        medicine.name = requireView().findViewById<EditText>(R.id.medicineName).text.toString()

        // Reads the flag the insulin switch listener keeps, not the switch itself.
        if (insulinSelected) {
            medicine.insulin_type = insulinType
        } else {
            medicine.insulin_type = null
        }
        if (trackMedicineSelected) {
            medicine.setTrackAsGoal(trackMedicineSelected)
        } else {
            medicine.setTrackAsGoal(false)
        }

        // itemSelections emits the current spinner position right away, so frequency is set before
        // this method returns; later selections keep changing this same object until the fragment
        // detaches.
        RxAdapterView.itemSelections(requireView().findViewById<Spinner>(R.id.frequencyValue))
            .subscribe(
                { freqSelectedPos ->
                    val mapper: MedicineFrequencyMapper = MedicineFrequencyMapper.Default()
                    medicine.frequency = mapper.mapToApiModel(
                        MedicineFrequency.values()[freqSelectedPos]
                    )
                },
                { logOnError(it) }
            ).disposeOnDetach()

        // checkedChanges also emits at once, so the tracking switch state replaces the value set
        // just above.
        RxCompoundButton.checkedChanges(requireView().findViewById<SwitchCompat>(R.id.trackingSwitch))
            .subscribe(
                { medicine.setTrackAsGoal(it) },
                { logOnError(it) }
            ).disposeOnDetach()

        // These come from fields updated by listeners, not from reading the views again.
        medicine.setDosageType(dosageType)
        medicine.dosage = dosage
        medicine.units = medicineUnit
        medicine.type = "medicine"

        return medicine
    }

    protected open fun addOrEditMedicine(medicine: Medicine) {
        // Dismissed on each path below: at once when returning a result, otherwise when the
        // request succeeds or fails.
        val dialog = ProgressDialog(activity)
        dialog.setMessage(getString(R.string.loading))
        dialog.show()

        // Logged before saving, so it is sent whether or not a request later succeeds; a missing
        // insulin type is reported as "Not Insulin".
        if (mode == ADD_MODE) {
            //CleverTap
            cleverTapEventsLogger.logMedicineCreatedEvent(
                "Medicine Created",
                insulinType = medicine.insulin_type ?: "Not Insulin"
            )
        }

        // The cache is changed here only when the medicine is handed back as a result; a request
        // changes it through the service once it succeeds.
        if (startsForResult) {
            // The cast below throws unless the host activity is an AddOrEditMedicineActivity.
            updateCache(medicine)
            (requireActivity() as AddOrEditMedicineActivity).setMedicineResult(medicine)
            dialog.dismiss()
            // Subclasses can override this step; by default it finishes the activity.
            onMedicineAddedOrEdited(medicine)
        } else {
            // Set before the request; a later success only finishes the activity and leaves this
            // result as is.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            when (mode) {
                ADD_MODE ->
                    medicineService.requestAddMedicine(medicine)

                else ->
                    medicineService.requestUpdateMedicine(medicine)
            }.subscribe(
                { medicine ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    requireActivity().finish()
                },
                {
                    dialog.dismiss()
                    // On failure the dialog closes, a toast shows a message chosen by mode, and
                    // the activity stays open.
                    toastOnError(
                        it,
                        requireContext(),
                        if (mode == ADD_MODE) R.string.error_with_adding_medicine
                        else R.string.error_with_editing_medicine
                    )
                }
            ).disposeOnDetach()
        }
    }

    protected open fun onMedicineAddedOrEdited(medicine: Medicine) {
        requireActivity().finish()
    }

    private fun updateCache(medicine: Medicine) {
        // ADD_MODE adds to MedicineCache; any other mode replaces the cached entry.
        if (mode == ADD_MODE) {
            MedicineCache.add(medicine)
        } else {
            MedicineCache.replace(medicine)
        }
    }

    /**
     * Override to use another layout; it must still contain every view id this class looks up,
     * such as medicineName, frequencyValue and both chip groups.
     */
    protected open fun getLayout(): Int {
        return R.layout.fragment_add_or_edit_medicine
    }
}
