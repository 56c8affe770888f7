/*
 * Loads the user's medicines, from MedicineCache when it is initialized or else from
 * MedicineService, and publishes them to the screen through LiveData fields. Nameless entries are
 * dropped and the rest are sorted by name, ignoring case, before refreshMedicines maps them to
 * list items flagged for dosage update. Dosage handlers change the Medicine object in place and
 * post it to notifyMedicineItemChanged. After a refresh, the tutorial runs if not every item needs
 * a dosage update and the tutorial is not yet recorded as completed; it swaps the list for two
 * sample items and moves through TutorialDialog steps. Tutorial clicks read medicineItemsLiveData
 * with !!, so that LiveData must already hold a value.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Application
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.R
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCase
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCaseImpl
import com.tellalio.android.argus.v3logger.form.meds.list.items.CreateMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItemMapper
import com.tellalio.android.argus.v3logger.form.meds.list.items.StandardMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.TutorialFocus
import io.reactivex.subjects.PublishSubject

class MedicineListViewModel(application: Application) : DisposableViewModel(application) {

	val loadingLiveData = MutableLiveData<Boolean>()
	val notifyMedicineItemChanged = MutableLiveData<Medicine>()
	val notifyMedicineItemRemoved = MutableLiveData<Medicine>()
	val clearStandardItemsLiveData = MutableLiveData<Boolean>()
	val separatorVisibilityLiveData = MutableLiveData<Int>()
	val onMedicinesEmptyLiveData = MutableLiveData<Boolean>()
	val turnOffTutorialLiveData = MutableLiveData<Boolean>()
	val medicinesModelLiveData = MutableLiveData<List<MedicineModel>>()
	val medicineItemsLiveData = MutableLiveData<List<MedicineListItem>>()
	val showTutorialDialog = MutableLiveData<TutorialDialog>()
	val focusSaveButtonLiveData = MutableLiveData<Boolean>()

	val dismissDialog = PublishSubject.create<Any>()
	val showInfoToast = PublishSubject.create<String>()

	private val medicineService: MedicineService = MedicineService.Default()
	private val listItemMapper = MedicineListItemMapper.Default()
	val tutorial = MedicineDosageTutorial()

	private val fixedFlexibleDosageUserCase: FixedFlexibleDosageOldUserUseCase =
		FixedFlexibleDosageOldUserUseCaseImpl()

	/**
	 * With justGetFromApi true the cache is skipped. Otherwise an initialized cache is used. The
	 * loading flag is cleared right away on the cache path and inside the service callback on the
	 * network path.
	 */
	private fun requestAllMedicines(
		justGetFromApi: Boolean = false,
		onRefreshed: (List<StandardMedicineListItem>) -> Unit
	) {
		loadingLiveData.value = true
		if (justGetFromApi) { // refresh only
			requestAllMedicines(onRefreshed)
		} else {
			// When the cache path finds an empty cache, onRefreshed is never called, so neither
			// the list nor the tutorial is updated.
			if (MedicineCache.isInitialized()) {
				loadListFromCache(onRefreshed)
				loadingLiveData.value = false
			} else {
				requestAllMedicines(onRefreshed)
			}
		}
	}

	private fun requestAllMedicines(onRefreshed: (List<StandardMedicineListItem>) -> Unit) {
		medicineService.requestMedicines().subscribe({ medicines ->
			loadingLiveData.value = false // stop progress bar
			if (medicines.isNotEmpty()) {
				// Nameless medicines must go before sorting, because the comparator uses name!!.
				// For example, names ["b", null, "A"] become ["A", "b"]. A response whose names
				// are all null is handled like an empty response.
				val nonNullMedicines = medicines.filter { it.name != null }.toMutableList()
				if (nonNullMedicines.isNotEmpty()) {
					nonNullMedicines.sortWith { medicine1, medicine2 ->
						medicine1.name!!.compareTo(medicine2.name!!, ignoreCase = true)
					}
					refreshMedicines(nonNullMedicines, onRefreshed)
				} else {
					onRequestedMedicinesEmpty()
				}
			} else {
				onRequestedMedicinesEmpty()
			}
		}, { ex ->
			Log.e(
				"TAG",
				"Exception while fetching all medicines inside onAPIRequestFailure " + ex.message
			)
			// On failure only the progress bar stops; the current list and the empty-state
			// LiveData are left unchanged.
			loadingLiveData.value = false
		}).disposeOnDetach()
	}

	private fun loadListFromCache(onRefreshed: (List<StandardMedicineListItem>) -> Unit) {
		val cachedMedicines = MedicineCache.get()
		if (cachedMedicines.isNotEmpty()) {
			// Unlike the network path, a cache holding only nameless medicines still reaches
			// refreshMedicines, with an empty list.
			val medicines = cachedMedicines.filter { it.name != null }.toMutableList()
			medicines.sortWith { medicine1, medicine2 ->
				medicine1.name!!.compareTo(medicine2.name!!, ignoreCase = true)
			}
			refreshMedicines(medicines, onRefreshed)
		} else {
			clearStandardItemsLiveData.value = true
		}
	}

	/**
	 * Reached only from the network path; it hides the separator and signals the empty state.
	 */
	private fun onRequestedMedicinesEmpty() {
		separatorVisibilityLiveData.value = View.GONE
		onMedicinesEmptyLiveData.value = true
	}

	fun onFixedDosageTypeChosen(medicine: Medicine, fixedDosage: Double) {
		medicine.dosage = fixedDosage
		// The type strings "Fixed" and "Flexible" must match the ones the tutorial searches for in
		// setupMedicines.
		medicine.dosageType = "Fixed"
		notifyMedicineItemChanged.value = medicine
		dismissDialog.onNext(Any())
	}

	fun onFlexibleDosageTypeChosen(medicine: Medicine) {
		medicine.dosageType = "Flexible"
		notifyMedicineItemChanged.value = medicine
		dismissDialog.onNext(Any())
	}

	fun onFixedDosagePlus(medicine: Medicine) {
		// No bound is applied here, so a dosage of 0.0 becomes 1.0 on plus and -1.0 on minus.
		medicine.dosage = medicine.dosage + 1
		notifyMedicineItemChanged.value = medicine
	}

	fun onFixedDosageMinus(medicine: Medicine) {
		medicine.dosage = medicine.dosage - 1
		notifyMedicineItemChanged.value = medicine
	}

	fun onFlexibleDosageInputted(medicine: Medicine, dosage: Double) {
		medicine.dosage = dosage
		notifyMedicineItemChanged.value = medicine
		dismissDialog.onNext(Any())
	}

	fun onMedicineDeleted(medicine: Medicine) {
		// Removing the medicine from the shared cache keeps it out of later refreshes that load
		// from the cache.
		MedicineCache.remove(medicine)
		notifyMedicineItemRemoved.value = medicine
	}

	private fun refreshMedicines(
		medicines: MutableList<Medicine>,
		onRefreshed: (List<StandardMedicineListItem>) -> Unit
	) {
		// Only medicines with an id become models, while the items built below include every
		// medicine. Each dose is the dosage at the time of the refresh.
		medicinesModelLiveData.value = medicines.toList().filter { it.id != null }.map {
			MedicineModel(
				medicine = it,
				dose = it.dosage
			)
		}

		val items = listItemMapper.map(medicines)
		// to display fixed dosage
		val medicinesThatNeedDosageUpdate =
			fixedFlexibleDosageUserCase.determineMedicinesThatNeedDosageUpdate(
				medicines
			)
		// Each flag comes from whether the use case's result contains the item's Medicine, so
		// matching follows Medicine equality.
		items.forEach {
			it.needDosageUpdate = medicinesThatNeedDosageUpdate.contains(it.medicine)
		}
		// to display fixed dosage

		onRefreshed(items)
	}

	/**
	 * Steps through the TutorialDialog sequence by rebuilding a two-item sample list and setting
	 * focus fields that the list items carry.
	 */
	inner class MedicineDosageTutorial {

		fun start(items: List<StandardMedicineListItem>) {
			val medicines = setupMedicines(items)
			focusFixedDosageMedicine(medicines)
			showTutorialDialog.value = TutorialDialog.LOG_YOUR_USUAL_DOSE
		}

		/**
		 * The last dialog ends the tutorial without posting a next dialog. For every other dialog,
		 * its focus changes are applied and then dialog.next() is posted, and CREATE_NEW_MEDICINE
		 * also posts it after stopping.
		 */
		fun onTutorialDialogClicked(dialog: TutorialDialog) {
			if (dialog.isLast()) {
				turnOffTutorial()
				return
			}
			when (dialog) {
				TutorialDialog.LOG_YOUR_USUAL_DOSE -> {
					// After start, the list holds the sample items, so this finds the same fixed
					// and flexible objects again.
					val medicines = setupMedicines()
					focusFlexibleDosageMedicine(medicines)
				}
				TutorialDialog.ENTER_YOUR_CUSTOM_DOSE -> {
					val medicines = setupMedicines()
					darkenMedicines(medicines)
					setSaveButtonFocus(true)
				}
				TutorialDialog.TAP_SAVE_TO_SAVE_YOUR_MEDS -> {
					setSaveButtonFocus(false)
					val medicines = setupMedicines()
					focusFirstMedicineThreeDots(medicines)
				}
				TutorialDialog.TAP_3_DOTS_TO_EDIT_MED -> {
					val medicines = setupMedicines()
					focusCreateNewMedicine(medicines)
				}
				TutorialDialog.CREATE_NEW_MEDICINE -> {
					turnOffTutorial()
				}
				else -> {
				}
			}
			showTutorialDialog.value = dialog.next()
		}

		/**
		 * The !! throws if medicineItemsLiveData has never been set, so a dialog click must come
		 * after start or a refresh.
		 */
		private fun setupMedicines(): List<StandardMedicineListItem> {
			return medicineItemsLiveData.value!!.filterIsInstance<StandardMedicineListItem>()
				.run { setupMedicines(this) }
		}

		private fun focusCreateNewMedicine(medicines: List<MedicineListItem>) {
			medicines.forEach { it.tutorialFocus = TutorialFocus.DARKENED }
			val newButton = CreateMedicineListItem()
			// The create button is added as a new item, not taken from the existing list. It is
			// the only one focused; every medicine is darkened.
			val allItems: MutableList<MedicineListItem> = medicines.toMutableList()
			newButton.tutorialFocus = TutorialFocus.FOCUSED
			allItems.add(newButton)
			medicineItemsLiveData.value = allItems
		}

		private fun focusFirstMedicineThreeDots(medicines: List<StandardMedicineListItem>) {
			medicines.forEach { it.dotsTutorialFocus = TutorialFocus.DARKENED }
			// setupMedicines returns the fixed item first, so the fixed item's dots get the focus.
			medicines.first().dotsTutorialFocus = TutorialFocus.FOCUSED
			medicineItemsLiveData.value = medicines
		}

		// Picks one fixed and one flexible item, creating placeholders where none exist
		private fun setupMedicines(items: List<StandardMedicineListItem>): List<StandardMedicineListItem> {
			// Both focus fields are reset to NORMAL below, so highlighting from an earlier step
			// does not carry over. Placeholder medicines have only a name and a dosage type set.
			val context = getApplication<Application>()
			val fixedDosageItem =
				items.find { it.medicine.dosageType == "Fixed" }
					?: StandardMedicineListItem(medicine = Medicine().apply {
						name = context.getString(R.string.fixed_medicine)
						dosageType = "Fixed"
					})
			val flexibleDosageItem =
				items.find { it.medicine.dosageType == "Flexible" }
					?: StandardMedicineListItem(medicine = Medicine().apply {
						name = context.getString(R.string.flexible_medicine)
						dosageType = "Flexible"
					})
			listOf(fixedDosageItem, flexibleDosageItem).forEach {
				it.tutorialFocus = TutorialFocus.NORMAL
				it.dotsTutorialFocus = TutorialFocus.NORMAL
			}
			return listOf(fixedDosageItem, flexibleDosageItem)
		}

		private fun focusFixedDosageMedicine(items: List<StandardMedicineListItem>) {
			// first() cannot throw here, because setupMedicines always returns one item of each
			// type.
			val fixedMedicine = items.first {
				it.medicine.dosageType == "Fixed"
			}
			val flexibleMedicine = items.first {
				it.medicine.dosageType == "Flexible"
			}
			fixedMedicine.tutorialFocus = TutorialFocus.FOCUSED
			flexibleMedicine.tutorialFocus = TutorialFocus.DARKENED
			medicineItemsLiveData.value = items
		}

		private fun focusFlexibleDosageMedicine(items: List<StandardMedicineListItem>) {
			val fixedMedicine = items.first {
				it.medicine.dosageType == "Fixed"
			}
			val flexibleMedicine = items.first {
				it.medicine.dosageType == "Flexible"
			}
			fixedMedicine.tutorialFocus = TutorialFocus.DARKENED
			flexibleMedicine.tutorialFocus = TutorialFocus.FOCUSED
			medicineItemsLiveData.value = items
		}

		private fun darkenMedicines(medicines: List<StandardMedicineListItem>) {
			medicines.forEach { it.tutorialFocus = TutorialFocus.DARKENED }
			medicineItemsLiveData.value = medicines
		}

		private fun setSaveButtonFocus(focus: Boolean) {
			focusSaveButtonLiveData.value = focus
		}

		fun stop() {
			// The completed flag is already set by now, so this refresh publishes the real items
			// instead of starting the tutorial again.
			refresh()
			turnOffTutorialLiveData.value = true
		}
	}

	fun refresh(justGetFromApi: Boolean = false) {
		// For example, items [A needing an update, B not needing one] fail the all-check, so the
		// tutorial starts if it was never completed.
		requestAllMedicines(justGetFromApi) { items ->
			if (!needDosageUpdate(items)) {
				if (!SharedPreferencesHelper.FixedFlexibleTutorialStorage.hasAlreadyCompletedTutorial()) {
					tutorial.start(items)
					// The flag is written as soon as the tutorial starts, so it is not shown again
					// even if the user leaves partway through.
					SharedPreferencesHelper.FixedFlexibleTutorialStorage.setHasAlreadyCompletedTutorial(
						true
					)
				} else {
					medicineItemsLiveData.value = items
				}
			} else {
				medicineItemsLiveData.value = items
			}
		}
	}

	fun onTutorialDialogClicked(dialog: TutorialDialog) {
		tutorial.onTutorialDialogClicked(dialog)
	}

	private fun turnOffTutorial() {
		tutorial.stop()
	}

	/**
	 * all returns true for an empty list, so an empty refresh skips the tutorial and publishes the
	 * empty list.
	 */
	private fun needDosageUpdate(
		items: List<StandardMedicineListItem>
	) =
		items.all { it.needDosageUpdate }

}
