/*
 * Shows the user's medicines in a RecyclerView and records every add, edit, dose change and
 * swipe-delete in the shared MedicinesListModel, calling updateModel after each change.
 * MedicineListViewModel drives the screen: each of its LiveData streams is observed in
 * onViewCreated and applied to the model, the adapter or the layout's views. An adapter data
 * observer switches between the list and the empty view from the count of standard medicine rows.
 * Results from AddOrEditMedicineActivity come back through onActivityResult. Tutorial bubbles and
 * the darkening overlay follow the view model's tutorial steps.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.tutorial.DefaultTutorialDecorator
import com.tellalio.android.argus.tutorial.TutorialContainer
import com.tellalio.android.argus.tutorial.TutorialDecorator
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.MedicinesListModel
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.MedicineDosageTypeQuestionDialog
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.MedicineFlexibleDosageInputDialog
import com.tellalio.android.argus.v3logger.form.meds.list.DosageEditListener
import com.tellalio.android.argus.v3logger.form.meds.list.MedicineListAdapter
import com.tellalio.android.argus.v3logger.form.meds.list.OnAddNewMedicineClickListener
import com.tellalio.android.argus.v3logger.form.meds.list.OnMedicineItemMenuClickListener
import com.tellalio.android.argus.v3logger.form.meds.list.items.StandardMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.TutorialFocus
import com.tellalio.android.argus.view.XMLTypefaceButton
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.util.ArrayList

/**
 * This Fragment handles MedicinesListModel for the LoggingActivity.
 */
class MedicineListFragment : BaseCategoryModelFragment<MedicinesListModel>() {

    /**
     * Assigned in onViewCreated; the listeners below read it, so they must not fire before the
     * view exists.
     */
    private lateinit var viewModel: MedicineListViewModel
    /**
     * Assigned in initMedsListing, which onViewCreated runs before it registers any observer that
     * touches the adapter.
     */
    private lateinit var adapter: MedicineListAdapter

    /**
     * Set after the first refresh(true) in onViewCreated, so the onResume that follows skips a
     * second refresh. onResume then resets it, so every later resume refreshes again.
     */
    private var initialRefreshStarted = false

    /**
     * A medicine that already has a dosage type opens straight in the edit screen. Otherwise the
     * dosage-type question dialog is shown first, targeted at this fragment with its own request
     * code.
     */
    private val onMedicineItemClickListener = object : OnMedicineItemMenuClickListener {
        override fun onMenuClick(medicine: Medicine) {
            if (GoalMedicineWrapper(medicine).hasDosageType()) {
                AddOrEditMedicineActivity.startForEdit(requireContext(), medicine)
            } else {
                val fragment = MedicineDosageTypeQuestionDialog.create(medicine)
                fragment.setTargetFragment(
                    this@MedicineListFragment, MedicineDosageTypeQuestionDialog.MEDICINE_DOSAGE_REQUEST_CODE)
                fragment.show(
                    parentFragmentManager, MEDICINE_DOSAGE_TYPE_QUESTION_DIALOG_TAG)
            }
        }
    }

    /**
     * The model removal happens only for medicines that have an id, but updateModel and the view
     * model are told about the swipe in every case.
     */
    private val onMedicineItemSwipedListener: (item: StandardMedicineListItem) -> Unit = {
        val medicine = it.medicine
        if (medicine.id != null)  {
            model.removeMedicineById(medicine.id!!)
        }
        updateModel()
        viewModel.onMedicineDeleted(it.medicine)
    }

    /**
     * The create_new view's click handler uses this listener, so it opens the add screen.
     */
    private val onAddNewMedicineClickListener = object : OnAddNewMedicineClickListener {
        override fun onAddNewItemClick() {
            startAddMedicineActivityForResult()
        }
    }

    /**
     * Fixed doses are stepped by the view model. A flexible dose is typed into a dialog that
     * reports back to this fragment under its request code.
     */
    private val dosageEditListener = object : DosageEditListener {
        override fun onFixedDosagePlusClick(medicine: Medicine) {
            viewModel.onFixedDosagePlus(medicine)
        }

        override fun onFixedDosageMinusClick(medicine: Medicine) {
            viewModel.onFixedDosageMinus(medicine)
        }

        override fun onFlexibleDosageClick(medicine: Medicine) {
            val fragment = MedicineFlexibleDosageInputDialog.create(medicine)
            fragment.setTargetFragment(
                this@MedicineListFragment, MedicineFlexibleDosageInputDialog.MEDICINE_DOSAGE_REQUEST_CODE)
            fragment.show(
                parentFragmentManager, MEDICINE_FLEXIBLE_DOSAGE_INPUT_DIALOG_TAG)
        }
    }
    /**
     * Set only when the host context implements TutorialContainer and cleared on detach, so every
     * use goes through a null-safe call.
     */
    private var tutorialContainer: TutorialContainer? = null
    /**
     * Created in onCreateView, before showTutorialDialog can use it.
     */
    private lateinit var tutorialDecorator: TutorialDecorator

    companion object {

        /**
         * A result under this code carries a whole MedicinesListModel under "RESULT_MODEL_KEY".
         */
        private const val MEDICINES_DRAWER_ITEMS_REQUEST_CODE = 1234
        private const val MEDICINE_DOSAGE_TYPE_QUESTION_DIALOG_TAG = "MEDICINE_DOSAGE_TYPE_QUESTION_DIALOG_TAG"
        private const val MEDICINE_FLEXIBLE_DOSAGE_INPUT_DIALOG_TAG = "MEDICINE_FLEXIBLE_DOSAGE_INPUT_DIALOG_TAG"
        /**
         * Request code for the add/edit medicine screen; its result carries "MEDICINE_RESULT_KEY"
         * and "MODE_KEY".
         */
        private const val MEDICINE_RESULT_REQUEST_CODE = 15

        /**
         * The model travels in the fragment arguments built by createStartingBundle.
         */
        fun newInstance(model: MedicinesListModel): MedicineListFragment {
            val fragment = MedicineListFragment()
            fragment.arguments = createStartingBundle(model)
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TutorialContainer) {
            tutorialContainer = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        tutorialContainer = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_medicine_list, container, false)
        tutorialDecorator = DefaultTutorialDecorator()
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model instance is returned again when the view
        // is recreated.
        viewModel = ViewModelProviders.of(this).get(MedicineListViewModel::class.java)

        // initMedsListing needs requireView and sets the adapter, so it must run here and before
        // the observers below.
        initMedsListing()
        hideKeyboard()
        initListeners()

        // A changed medicine is queued as an update carrying its current dosage, and only its row
        // is redrawn.
        viewModel.notifyMedicineItemChanged.observe(viewLifecycleOwner, Observer {
            model.addModelToUpdate(MedicineModel(dose = it.dosage, medicine = it))
            adapter.notifyItemChanged(it)
            updateModel()
        })

        // A removed medicine is queued for removal with the dosage it had.
        viewModel.notifyMedicineItemRemoved.observe(viewLifecycleOwner, Observer {
            model.addModelToRemove(MedicineModel(dose = it.dosage, medicine = it))
            updateModel()
        })

        // showInfoToast is a subscription rather than LiveData, so it is disposed through
        // disposeOnDetach; errors go to logOnError.
        disposeOnDetach(
            viewModel.showInfoToast.subscribe(
                { ToastUtils.makeInfoToast(context, it, Toast.LENGTH_LONG).show() },
                logOnError
            )
        )

        // Replaces the model's whole medicine list with the view model's list rather than merging
        // the two.
        viewModel.medicinesModelLiveData.observe(viewLifecycleOwner, Observer {
            model.medicines.clear()
            model.medicines.addAll(it)
        })

        viewModel.onMedicinesEmptyLiveData.observe(viewLifecycleOwner, Observer { onMedicinesEmpty() })
        // The emitted value is used directly as a View visibility constant, for example GONE.
        viewModel.separatorVisibilityLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<LinearLayout>(R.id.separator)
                .visibility = it
        })
        viewModel.clearStandardItemsLiveData.observe(viewLifecycleOwner, Observer { clearStandardItems() })
        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer {
            if (it) showLoading()
            else hideLoading()
        })
        viewModel.medicineItemsLiveData.observe(viewLifecycleOwner, Observer {
            adapter.clearItems()
            // The adapter gets its own copy, so it does not share the list object emitted by the
            // LiveData.
            val currentItems = ArrayList(it)

            // Darkening is on only when every item has tutorial focus. Because all() is true on an
            // empty list, an empty emission also turns it on.
            val tutorialFocusMode = if (it.all { item -> item.hasTutorialFocus() }) TutorialFocus.DARKENED else TutorialFocus.NORMAL
            setUpTutorialFocusModeForMedicineList(tutorialFocusMode == TutorialFocus.DARKENED)
            adapter.addItems(currentItems)
            adapter.notifyDataSetChanged()
        })

        // Each tutorial step sets its own bubble offset in dp and its own text. For example,
        // CREATE_NEW_MEDICINE places the bubble 100 dp from the top.
        viewModel.showTutorialDialog.observe(viewLifecycleOwner, Observer {
            when (it) {
                TutorialDialog.LOG_YOUR_USUAL_DOSE -> showTutorialDialog(200, "To log your usual dose, tap the + button.", it)
                TutorialDialog.ENTER_YOUR_CUSTOM_DOSE -> showTutorialDialog(250 ,"To enter your custom dose, tap on the box below the medicine name.", it)
                TutorialDialog.TAP_SAVE_TO_SAVE_YOUR_MEDS -> showTutorialDialog(100 ,"Of course, don't forget to tap Save to save your medicine.", it)
                TutorialDialog.TAP_3_DOTS_TO_EDIT_MED -> showTutorialDialog(200 ,"You can edit your medicine by tapping the 3 dots on the right side.", it)
                TutorialDialog.CREATE_NEW_MEDICINE -> showTutorialDialog(100 ,"To create a new medicine to your library tap Create New Medicine.", it)
            }
        })

        // Ends the tutorial by hiding the bubble and removing both the overlay and the container's
        // tutorial mode.
        viewModel.turnOffTutorialLiveData.observe(viewLifecycleOwner, Observer {
            hideTutorialDialog()
            setUpTutorialFocusModeForMedicineList(false)
        })

        // Forwarded only when a TutorialContainer host is attached.
        viewModel.focusSaveButtonLiveData.observe(viewLifecycleOwner, Observer {
            tutorialContainer?.also { tutorialContainer ->
                tutorialContainer.tutorialFocusSaveButton(it)
            }
        })

        viewModel.refresh(true)
        initialRefreshStarted = true
    }

    /**
     * The dp offset becomes pixels through the display density; for example, 200 dp at density 2.0
     * gives a 400 px top margin. The decorator's callback hides the bubble and reports which step
     * was tapped.
     */
    private fun showTutorialDialog(topMarginDp: Int, text: String, tutorialDialog: TutorialDialog) {
        val marginParams = (requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).layoutParams as MarginLayoutParams)
        marginParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            topMarginDp.toFloat(),
            resources.displayMetrics
        ).toInt()
        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).layoutParams = marginParams
        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).setBubbleText(text)
        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).visibility = VISIBLE
        tutorialDecorator.showFilterBubble(activity!!, requireView().findViewById(R.id.tutorialBubble), "", {
            requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).visibility = GONE
            viewModel.onTutorialDialogClicked(tutorialDialog)
        })
    }

    private fun hideTutorialDialog() {
        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).visibility = GONE
    }

    /**
     * Switches the darkenLayout overlay and the host's tutorial mode together, so they stay in
     * step.
     */
    private fun setUpTutorialFocusModeForMedicineList(modeTurnedOn: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.darkenLayout).visibility = if (modeTurnedOn) VISIBLE else GONE
        tutorialContainer?.enableTutorialMode(modeTurnedOn)
    }

    private fun hideKeyboard() = KeyboardUtils.hideKeyboard(activity)

    /**
     * Vertical, non-reversed layout. The adapter's own add callback does nothing, because adding
     * goes through the create_new view.
     */
    private fun initMedsListing() {
        val medsListingLayoutManager = LinearLayoutManager(requireActivity(),
            LinearLayoutManager.VERTICAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.medsListing).layoutManager = medsListingLayoutManager
        adapter = MedicineListAdapter(
            onMedicineItemClickListener,
            onMedicineItemSwipedListener,
            dosageEditListener,
            object : OnAddNewMedicineClickListener {
                override fun onAddNewItemClick() {
                    // Adding is handled by the create_new view below
                }
            }
        )
        // Keeps the empty view in sync with every adapter change reported to the observer.
        adapter.registerAdapterDataObserver(EmptyStandardItemsObserver())
        requireView().findViewById<RecyclerView>(R.id.medsListing).adapter = adapter
        requireView().findViewById<XMLTypefaceTextView>(R.id.create_new).setOnClickListener {
            onAddNewMedicineClickListener.onAddNewItemClick()
        }
    }

    /**
     * Only standard medicine rows count, so a list that holds only other item types is treated as
     * empty.
     */
    private fun handleOnStandardItemsEmpty() {
        if (getStandardMedicineItems().isEmpty()) onMedicinesEmpty()
        else onMedicinesNotEmpty()
    }

    private fun getStandardMedicineItems(): List<StandardMedicineListItem> {
        return adapter.getItems().filterIsInstance<StandardMedicineListItem>()
    }

    /**
     * Both the custom_medicine row and the createMedicine button open the same add screen.
     */
    private fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.custom_medicine)
            .setOnClickListener {
                startAddMedicineActivityForResult()
            }

        requireView().findViewById<XMLTypefaceButton>(R.id.createMedicine)
            .setOnClickListener {
                startAddMedicineActivityForResult()
            }
    }

    /**
     * Started from the host activity with MEDICINE_RESULT_REQUEST_CODE.
     */
    private fun startAddMedicineActivityForResult() {
        AddOrEditMedicineActivity.startForResult(
            requireActivity(),
            MEDICINE_RESULT_REQUEST_CODE
        )
    }

    /**
     * Closes the host activity with RESULT_CANCELED.
     */
    fun onBackPressed() {
        requireActivity().setResult(Activity.RESULT_CANCELED)
        requireActivity().finish()
    }

    /**
     * Only RESULT_OK results are handled, and super is called in every case. A missing extra makes
     * the !! throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                MEDICINES_DRAWER_ITEMS_REQUEST_CODE -> {
                    val resultModel: MedicinesListModel = data!!.getParcelableExtra("RESULT_MODEL_KEY")!!
                    // Each returned medicine is queued on the returned model and passed to the
                    // LoggingActivity host, then updateModel runs once.
                    for (medicine in resultModel.medicines) {
                        resultModel.addModelToAdd(medicine)
                        (activity as LoggingActivity).onModelSaved(medicine)
                    }
                    updateModel()
                }
                MEDICINE_RESULT_REQUEST_CODE -> {
                    val medicineResult: Medicine = data!!.getParcelableExtra("MEDICINE_RESULT_KEY")!!
                    val mode = data.getStringExtra("MODE_KEY")!!
                    // Any mode other than "ADD_MODE" is treated as an edit of an existing
                    // medicine. The add screen hands 0.0 for a medicine given no dose: its model
                    // then has no dose (not the invalid 0.0), so the new medicine is still saved.
                    if (mode == "ADD_MODE") {
                        model.addModelToAdd(MedicineModel(dose = medicineResult.dosage?.takeIf { it != 0.0 }, medicine = medicineResult))
                    } else {
                        // Edits keep the dosage exactly as returned, including 0.0.
                        model.addModelToUpdate(MedicineModel(dose = medicineResult.dosage, medicine = medicineResult))
                    }
                    updateModel()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When resumed after a refresh already started in onViewCreated, this skips the refresh; later
     * resumes call the default refresh().
     */
    override fun onResume() {
        super.onResume()
        if (!initialRefreshStarted) {
            viewModel.refresh()
        }
        initialRefreshStarted = false
    }

    /**
     * Besides swapping the list for the empty view, this clears the standard rows and the model's
     * medicines and then calls updateModel.
     */
    private fun onMedicinesEmpty() {
        requireView().findViewById<LinearLayout>(R.id.separator1).visibility = VISIBLE
        requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = GONE
        clearStandardItems()
        requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = VISIBLE
    }

    /**
     * Hides both separators along with the empty view, so the list shows without them.
     */
    private fun onMedicinesNotEmpty() {
        requireView().findViewById<LinearLayout>(R.id.separator1).visibility = GONE
        requireView().findViewById<LinearLayout>(R.id.separator).visibility = GONE
        requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = GONE
        requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = VISIBLE
    }

    /**
     * The adapter rows and the model are cleared together, so the model keeps no medicines whose
     * rows are gone.
     */
    private fun clearStandardItems() {
        adapter.removeAll(getStandardMedicineItems())
        model.medicines.clear()
        updateModel()
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = VISIBLE
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = GONE
    }

    /**
     * Reports this form as never partially filled.
     */
    override fun isModePartiallyFilled() = false

    /**
     * Reports the model as valid in every case.
     */
    override fun isModelValid() = true

    /**
     * An inner class, so it can call the fragment's empty-state handling. Insertions alone are not
     * overridden; full reloads reach onChanged through the notifyDataSetChanged in the item-list
     * observer.
     */
    inner class EmptyStandardItemsObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            super.onItemRangeChanged(positionStart, itemCount, payload)
            handleOnStandardItemsEmpty()
        }
    }
}
