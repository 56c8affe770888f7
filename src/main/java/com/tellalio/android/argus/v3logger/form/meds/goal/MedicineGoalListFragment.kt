/*
 * Shows the user's traceable medicines as a list so they can pick which ones to track as goals,
 * then saves those choices as medicine updates and dose check-ins. onViewCreated builds the
 * adapter and then asks MedicineService for the medicines, and onResume reloads them from
 * MedicineCache; both results are sorted by name and passed to refreshMedicines. refreshMedicines
 * rebuilds the list as one standard item per medicine, then a create item, then an add-selected
 * item, which is always last. Each standard item reports edits through its modifiedObservable.
 * Those reports keep modifiedItems current and show or hide the add-selected item, and an adapter
 * data observer switches between the list and the empty view.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.ioMaybe
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.list.GoalMedicineListAdapter
import com.tellalio.android.argus.v3logger.form.meds.list.OnAddNewMedicineClickListener
import com.tellalio.android.argus.v3logger.form.meds.list.items.AddSelectedMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.CreateMedicineListItem
import com.tellalio.android.argus.view.XMLTypefaceButton
import io.reactivex.Maybe
import io.reactivex.Single

class MedicineGoalListFragment : DisposableFragment() {

    /**
     * Holds the standard items whose modified flag is currently true. It is the only input to
     * saveMedicines, and it is emptied whenever the list is rebuilt.
     */
    private val modifiedItems = mutableListOf<StandardGoalMedicineListItem>()

    lateinit var adapter: GoalMedicineListAdapter

    private val listItemMapper = GoalMedicineListItemMapper.Default()

    /**
     * Stays null unless the fragment was made with newInstance(timestamp). The value is passed
     * as-is to saveMedicineDosesAsCheckIns.
     */
    private var defaultTimestamp: Long? = null

    val medicineService: MedicineService = MedicineService.Default()

    private val onMedicineModifiedChanged = { item: StandardGoalMedicineListItem ->
        handleOnMedicineItemModified(item)
    }

    /**
     * Removing the item before re-adding it keeps each item in the list at most once. Example:
     * modifying item A adds it (size 1), the add-selected item is hidden, so it is shown; clearing
     * A's edits leaves size 0 while it is visible, so it is hidden again.
     */
    private fun handleOnMedicineItemModified(item: StandardGoalMedicineListItem) {
        modifiedItems.remove(item)
        if (item.modified) {
            modifiedItems.add(item)
        }

        val items = getItems()
                .filterIsInstance<AddSelectedMedicineListItem>()

        if(modifiedItems.isEmpty() && items.any { it.visible }) {
            with(AddSelectedMedicineListItem) { items.hideAll() }
            // notifyLastItemChanged assumes the add-selected item is last, which refreshMedicines
            // ensures by adding it after every other item.
            notifyLastItemChanged()
        } else if(modifiedItems.isNotEmpty() && items.any { !it.visible }) {
            with(AddSelectedMedicineListItem) { items.showAll() }
            notifyLastItemChanged()
        }
    }

    private fun refreshMedicines(medicines: List<Medicine>) {
        // modifiedItems is cleared along with the adapter so that items from the previous list can
        // never be saved.
        clearAllItems()
        modifiedItems.clear()
        val new = listItemMapper.map(medicines.map { it.apply { dosage } })
                .onEach {
                    disposeOnDetach(it.modifiedObservable.subscribe(onMedicineModifiedChanged, logOnError))
                }
        adapter.addItems(new)
        adapter.addItem(CreateMedicineListItem())
        adapter.addItem(AddSelectedMedicineListItem())
        notifyItemsChanged()
    }

    private fun notifyItemsChanged() {
        adapter.notifyDataSetChanged()
    }

    private fun notifyLastItemChanged() {
        // Redraws only the final row. Example: 5 medicines plus the create and add-selected items
        // give 7 rows, so position 6 is refreshed.
        adapter.notifyItemRangeChanged(adapter.itemCount - 1, 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_goal_medicine_list, container, false)
                .also {
                    // Arguments are read here, before onViewCreated can start any load or save
                    // that uses defaultTimestamp.
                    initArguments()
                }
    }

    private fun initArguments() {
        arguments?.let {
            // getLong yields 0 if the bundle lacks the key, but only newInstance(timestamp) sets a
            // bundle, and it always includes the key.
            defaultTimestamp = it.getLong(TIMESTAMP_KEY)
        }
    }

    /**
     * initMedsListing must run first because adapter is lateinit and both requestAllMedicines and
     * the data observer read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMedsListing()
        hideKeyboard()
        initListeners()
        requestAllMedicines()
    }

    private fun hideKeyboard() = KeyboardUtils.hideKeyboard(activity)


    private fun initMedsListing() {
        val layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.medsListing).layoutManager = layoutManager
        adapter = GoalMedicineListAdapter(object : OnAddNewMedicineClickListener {
            override fun onAddNewItemClick() {
                startAddMedicineActivity()
            }
        }, { saveMedicines(false) })
        adapter
                .registerAdapterDataObserver(EmptyStandardItemsObserver())
        requireView().findViewById<RecyclerView>(R.id.medsListing).adapter = adapter
    }

    fun saveMedicines(shouldCloseActivity: Boolean = true) {
        showLoading()
        // Takes a snapshot so that items modified while the request is running are neither saved
        // nor reset by this call.
        val itemsToSave = modifiedItems.toList()
        itemsToSave
                .forEach {
                    // trackAsGoal is set before mapping, so every update sent below carries the
                    // goal flag.
                    it.medicine.trackAsGoal = true
                }
        val medicinesToSave = listItemMapper.mapToDoses(itemsToSave)
        // Zips one update per medicine with the check-in save, so the callbacks run once for the
        // whole batch. With no modified items, only the check-in save runs. The success and
        // completion handlers perform identical steps, and Maybe.zip completes without a value if
        // any source is empty.
        disposeOnDetach(ioMaybe(Maybe.zip(
             medicinesToSave.map { medicineService.requestUpdateMedicine(it.medicine).toMaybe()}
                        + medicineService.saveMedicineDosesAsCheckIns(medicinesToSave, defaultTimestamp, true).toMaybe())
             { response -> response})
                .subscribe({ response ->
                    hideLoading()
                    itemsToSave.forEach { it.reset() }
                    notifyItemsChanged()
                    requireActivity().setResult(Activity.RESULT_OK, null)
                    if (shouldCloseActivity) {
                        requireActivity().finish()
                    }
                },{ t ->
                    hideLoading()
                    // On failure the items keep their modified state and stay in modifiedItems, so
                    // the user can save again.
                    Log.e(t)
                },{
                    hideLoading()
                    itemsToSave.forEach { it.reset() }
                    notifyItemsChanged()
                    requireActivity().setResult(Activity.RESULT_OK, null)
                    if (shouldCloseActivity) {
                        requireActivity().finish()
                    }
                }))
    }

private fun handleOnStandardItemsEmpty() {
    // Only StandardGoalMedicineListItem rows count here; the create and add-selected rows never
    // make the list non-empty.
    if (getStandardMedicineItems().isEmpty()) {
        onMedicinesEmpty()
    } else {
        onMedicinesNotEmpty()
    }
}

private fun getStandardMedicineItems() = getItems().filterIsInstance<StandardGoalMedicineListItem>()

private fun getItems() = adapter.getMedicineItems()


private fun initListeners() {
    requireView().findViewById<RelativeLayout>(R.id.custom_medicine).setOnClickListener { startAddMedicineActivity() }
    requireView().findViewById<XMLTypefaceButton>(R.id.createMedicine).setOnClickListener { startAddMedicineActivity() }
}

private fun startAddMedicineActivity() {
    // Both the empty-state views and the adapter's add callback open the same editor, each passing
    // false.
    AddOrEditGoalMedicineActivity.start(requireContext(),false)
}

private fun setupSwipeToDelete() {
    val onItemTouchListener = SimpleItemTouchHelperCallback(object : SimpleItemTouchHelperCallback.OnSwipeListener {
        override fun onItemSwiped(position: Int) {
            // The swipe position indexes the adapter's items directly, so swiping the create or
            // add-selected row triggers no delete.
            val baseItemView = getItems()[position]
            if (baseItemView is StandardGoalMedicineListItem) {
                deleteMedicineRequest(baseItemView.medicine.id)
            }
        }
    }, object : SimpleItemTouchHelperCallback.BackgroundProvider<RecyclerView.ViewHolder> {
        override fun getBackground(holder: RecyclerView.ViewHolder): ViewGroup {
            // Each row layout must contain a view with id background, which the callback uses
            // while the row is being swiped.
            return holder.itemView.findViewById(R.id.background)
        }
    }, ItemTouchHelper.START)

    val itemTouchHelper = ItemTouchHelper(onItemTouchListener)
    itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.medsListing))
}

    fun onBackPressed() {
        requireActivity().let {
            // This replaces any RESULT_OK set earlier by saveMedicines(false).
            it.setResult(Activity.RESULT_CANCELED)
            it.finish()
        }
    }

override fun onResume() {
    super.onResume()
    // onResume runs after onViewCreated, so adapter is set by the time the cache is read.
    loadListFromCache()
}

private fun loadListFromCache() {
    val medicineCache = MedicineCache.get()
    val medicineCopy = mutableListOf<Medicine>()

    for (medicine in medicineCache) {
        // Only traceable medicines with a name are kept, which makes the non-null assertions in
        // the comparator hold.
        if (medicine.isTraceable && medicine.name != null) {
            medicineCopy.add(medicine)
        }
    }

    if (medicineCopy.isNotEmpty()) {
        // Sorting ignores case, so "aspirin" and "Aspirin" sort together.
        medicineCopy.sortWith(Comparator { lhs, rhs -> lhs.name!!.compareTo(rhs.name!!, true) })
        refreshMedicines(medicineCopy)
    } else{
        // When nothing qualifies, only the standard rows are removed; the create and add-selected
        // rows stay.
        clearStandardItems()
    }
}

private fun deleteMedicineRequest(medicineId: String?) {
    medicineId?.let {
        showLoading()
        // If the medicine still exists, it is deleted and then its check-in is removed; if not,
        // the chain yields false. Either way, success triggers a full reload.
        disposeOnDetach(medicineService.requestCheckMedicineExists(medicineId)
                .flatMap {
                    if (it) {
                        medicineService
                                .requestDeleteMedicine(medicineId)
                                .flatMap {
                                    medicineService
                                            .deleteMedicineCheckInIfExists(medicineId, requireContext().applicationContext)
                                }
                                .compose(SchedulersHelper.computingSingle())
                    } else {
                        Single.just(false)
                    }
                }
                .subscribe({ aBoolean ->
                    if (ContextUtils.isNotFinishing(activity)) {
                        hideLoading()
                        requestAllMedicines()
                    }
                }, { e ->
                    if (ContextUtils.isNotFinishing(activity)) {
                        hideLoading()
                    }
                    Log.e("LOG_TAG", "On API request failure thrown exception!", e)
                }))
    }
}

    /**
     * The server result goes through the same name filter and case-insensitive sort as the cache
     * path before it replaces the list.
     */
    private fun requestAllMedicines() {
        showLoading()
        val subscription = medicineService.requestTraceableMedicines().subscribe({ medicines ->
            if (ContextUtils.isNotFinishing(activity)) {
                if (medicines.isNotEmpty()) {
                    medicines.toMutableList()
                    val tempList = mutableListOf<Medicine>()
                    tempList.addAll(medicines.filter { it.name != null })
                    if (tempList.size > 0) {
                        tempList.sortWith(Comparator { o1: Medicine, o2: Medicine -> o1.name!!.compareTo(o2.name!!, ignoreCase = true) })
                        refreshMedicines(tempList)
                        // Swipe-to-delete is attached only after a non-empty server load, so a
                        // list built only from the cache has no swipe handling.
                        setupSwipeToDelete()
                    } else {
                        // An empty result after name filtering is handled the same way as an empty
                        // response.
                        onRequestedMedicinesEmpty()
                    }
                } else {
                    onRequestedMedicinesEmpty()
                }
                hideLoading()
            }
        }) { t: Throwable ->
            Log.e("TAG", "Exception while fetching all medicines " + t.message)
            if (ContextUtils.isNotFinishing(activity)) {
                hideLoading()
            }
        }
        disposeOnDetach(subscription)
    }

private fun onRequestedMedicinesEmpty() {
    // The upper separator is hidden only when the server returned nothing, while onMedicinesEmpty
    // shows separator1.
    requireView().findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
    onMedicinesEmpty()
}

private fun onMedicinesEmpty() {
    requireView().findViewById<LinearLayout>(R.id.separator1).visibility = View.VISIBLE
    requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = View.GONE
    clearStandardItems()
    requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = View.VISIBLE
}

/**
 * Hides both separators, so neither shows while any standard medicine row is present.
 */
private fun onMedicinesNotEmpty() {
    requireView().findViewById<LinearLayout>(R.id.separator1).visibility = View.GONE
    requireView().findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
    requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
    requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = View.VISIBLE
}
private fun clearAllItems() {
    adapter.clearItems()
}

private fun clearStandardItems() {
    // Removes only standard rows, so the trailing create and add-selected rows survive.
    adapter.removeAll(items = getStandardMedicineItems())
}

private fun showLoading() {
    requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
}

private fun hideLoading() {
    requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
}

companion object {
    private const val TIMESTAMP_KEY = "TIMESTAMP_KEY"

    fun newInstance(): MedicineGoalListFragment = MedicineGoalListFragment()

    /**
     * The timestamp becomes defaultTimestamp in initArguments and is passed to the dose check-ins
     * when saving.
     */
    fun newInstance(timestamp: Long) = MedicineGoalListFragment().apply {
        arguments = bundleOf(TIMESTAMP_KEY to timestamp)
    }
}


    /**
     * An inner class so its callbacks can reach the fragment's adapter and views; insert-only
     * notifications do not update the empty state.
     */
    inner class EmptyStandardItemsObserver: RecyclerView.AdapterDataObserver() {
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
