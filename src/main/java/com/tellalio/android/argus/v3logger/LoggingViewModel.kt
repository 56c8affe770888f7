/*
 * Backs a logging screen where the user enters glucose, medicine, food, exercise, weight, A1C,
 * blood pressure and ketone entries and saves them together. Each category form reports back
 * through the ModelConsumer callbacks. These keep a draft map per category and three pending sets
 * (add, update, remove) in step with the drawer rows and the save button. attachView must come
 * first, because category switching, validation alerts and save results all go through the
 * attached view. Saving loads the user profile, stamps pending items with the picked date, then
 * writes food, generic check-ins and medicine changes, and the medicine step's callbacks close the
 * screen.
 */
package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.v3logger.LogCategory.Type
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.velvaza.secretsauce.BR
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.MedicineListModel
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioMaybe
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCase
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCaseImpl
import io.reactivex.Maybe
import me.tatarka.bindingcollectionadapter2.ItemBinding
import java.util.Date

open class LoggingViewModel(application: Application) :
    DisposableViewModel(application),
    ModelConsumer {

    /**
     * Null between detachView and the next attachView; calls made through ?. do nothing while it
     * is null.
     */
    private var view: LoggingView? = null
    private val generator: CheckinGenerator = CheckinGeneratorImpl()
    private val medicineService: MedicineService = MedicineService.Default()

    val canSave = ObservableBoolean(false)
    /**
     * Starts from the string resource, but updateSaveButtonText later replaces it with the literal
     * "Save" plus a count.
     */
    val saveButtonText = ObservableField(application.getString(R.string.save))

    val categories = ObservableArrayList<LogCategory>()
    val selectedCategory = ObservableField<LogCategory>()
    val canGoBack = ObservableBoolean(true)
    val drawerExpanded = ObservableBoolean(false)
    val drawerVisible = ObservableBoolean(false)
    /**
     * Drawer rows, kept in step with the pending sets by the add and remove helpers below, so a
     * model dropped from the sets also leaves this list.
     */
    val drawerItems = ObservableArrayList<CategoryModel>()

    val drawerItemBinding = ItemBinding.of<CategoryModel>(
        BR.drawerItem,
        R.layout.item_drawer_element
    ).bindExtra(BR.viewModel, this)

    val drawerText = ObservableField(application.getString(R.string.added_or_edited_items))

    private val fixedFlexibleDosageUserCase: FixedFlexibleDosageOldUserUseCase =
        FixedFlexibleDosageOldUserUseCaseImpl()

    /**
     * Pending changes are hash sets, so a model appears at most once per set and equality decides
     * which earlier entry a newer instance replaces.
     */
    val itemsToAdd = hashSetOf<CategoryModel>()
    val itemsToUpdate = hashSetOf<CategoryModel>()
    private val itemsToRemove = hashSetOf<CategoryModel>()
    /**
     * Latest draft per category, shown again when the user switches back to that category instead
     * of an empty form.
     */
    val tempModelState: MutableMap<LogCategory, CategoryModel> = mutableMapOf()
    /**
     * Keyed by the category type's string and true when a form reports a started but incomplete
     * entry; onCategorySelected reads it to block switching away.
     */
    val partiallyModelState: MutableMap<String, Boolean> = mutableMapOf()

    val categoriesBinding = ItemBinding.of<LogCategory>(
        BR.logCategory,
        R.layout.gb_categories_item
    ).bindExtra(BR.viewModel, this)

    fun getItems(): List<CategoryModel> {
        return drawerItems
    }

    /**
     * Union of the three sets, so a model found in two sets counts once; two adds and one removal
     * give three items.
     */
    private fun getPendingChanges(): List<CategoryModel> {
        return (itemsToAdd + itemsToUpdate + itemsToRemove).toList()
    }

    /**
     * Set before attachView to open a category other than blood glucose; the name must match one
     * of the categories, or first throws NoSuchElementException.
     */
    var selectCategoryByName: String? = null

    open fun attachView(view: LoggingView) {
        this.view = view
        initCategories()
        var defaultCategory = LogCategoryImpl.CREATOR.BLOOD_GLUCOSE

        selectCategoryByName?.let { selectedName ->
            defaultCategory = categories.first { it.name() == selectedName } as LogCategoryImpl
        }

        // Goes through requestUser, so the first form is shown only after the user profile loads.
        onCategorySelected(defaultCategory)

        // Tied to detach; when the use case emits true the dialog is shown, and its OK button
        // leads to onFixedFlexibleDialogOkClick.
        disposeOnDetach(
            fixedFlexibleDosageUserCase.startIfUserIsOld()
                .subscribe({ isDisplayAlert ->
                    if (isDisplayAlert) {
                        view.showStartUpdatingFixedFlexibleDosagesDialog()
                    }
                }, logOnError)
        )
    }

    private fun initCategories() {
        // Cleared first so that attaching again does not duplicate entries; the order here is the
        // order the categories are listed in.
        categories.clear()
        categories.addAll(
            listOf(
                LogCategoryImpl.CREATOR.BLOOD_GLUCOSE,
                LogCategoryImpl.CREATOR.MEDICINE,
                LogCategoryImpl.CREATOR.CARBS,
                LogCategoryImpl.CREATOR.EXERCISES,
                LogCategoryImpl.CREATOR.ARGUS_WEIGHT,
                LogCategoryImpl.CREATOR.A1C,
                LogCategoryImpl.CREATOR.BLOOD_PRESSURE,
                LogCategoryImpl.CREATOR.ARGUS_KETONES
            )
        )
    }

    fun detachView() {
        view = null
    }

    /**
     * Shows a toast for the first carbs draft that lacks calories or, failing that, carbs, checked
     * in that order; the result is false on every path, whether or not a toast was shown.
     */
    fun notifyIfPartiallyFilled(): Boolean {

        if (partiallyModelState.isNotEmpty()) {

            if (partiallyModelState[Type.CARBS.toString()] == true) {
                tempModelState.values.forEach {
                    if (it.category.type().name == Type.CARBS.toString()) {
                        val categoryModel = it as CaloriesModel

                        if (categoryModel.quickAdd?.calories == null) {
                            Toast.makeText(
                                AppContextProvider.getContext(),
                                AppContextProvider.getContext().getString(R.string.enter_calorie),
                                Toast.LENGTH_LONG
                            ).show()
                            return false
                        } else if (categoryModel.quickAdd?.carbs == null) {
                            Toast.makeText(
                                AppContextProvider.getContext(),
                                AppContextProvider.getContext().getString(R.string.enter_carbs),
                                Toast.LENGTH_LONG
                            ).show()
                            return false
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Validation runs before switching. An incomplete blood pressure draft needs diastolic, then
     * systolic, then heart rate; a carbs draft with any quick-add value needs calories and carbs;
     * any incomplete exercise draft blocks outright. The first failing check shows its alert and
     * returns without changing the selection.
     */
    fun onCategorySelected(category: LogCategory, profile: UserProfile) {

        if (partiallyModelState.isNotEmpty()) {

            if (partiallyModelState.containsKey(Type.BLOOD_PRESSURE.toString()) &&
                partiallyModelState[Type.BLOOD_PRESSURE.toString()]!! == true
            ) {
                tempModelState.values.forEach {
                    if (it.category.type().name == Type.BLOOD_PRESSURE.toString()) {
                        val categoryModel = it as BloodPressureModel

                        if (categoryModel.diastolic == null) {
                            view!!.showAlertMessage(
                                AppContextProvider.getContext()
                                    .getString(R.string.enter_diastolic)
                            )
                            return
                        } else if (categoryModel.systolic == null) {
                            view!!.showAlertMessage(
                                AppContextProvider.getContext()
                                    .getString(R.string.enter_systolic)
                            )
                            return
                        } else if (categoryModel.hr == null) {
                            view!!.showAlertMessage(
                                AppContextProvider.getContext()
                                    .getString(R.string.enter_heart_rate)
                            )
                            return
                        }
                    }
                }
            }

            if (partiallyModelState.containsKey(Type.CARBS.toString()) &&
                partiallyModelState[Type.CARBS.toString()]!! == true
            ) {
                tempModelState.values.forEach {
                    if (it.category.type().name == Type.CARBS.toString()) {
                        val categoryModel = it as CaloriesModel

                        // A carbs draft with no quick-add value at all passes, even when it is
                        // flagged as partial.
                        if (categoryModel.quickAdd?.fat != null || categoryModel.quickAdd?.protein != null ||
                            categoryModel.quickAdd?.calories != null || categoryModel.quickAdd?.carbs != null
                        ) {
                            if (categoryModel.quickAdd?.calories == null) {
                                view!!.showAlertMessage(
                                    AppContextProvider.getContext()
                                        .getString(R.string.complete_calories_form_msg)
                                )
                                return
                            } else if (categoryModel.quickAdd?.carbs == null) {
                                view!!.showAlertMessage(
                                    AppContextProvider.getContext()
                                        .getString(R.string.complete_carb_form_msg)
                                )
                                return
                            }
                        }
                    }
                }
            }

            if (partiallyModelState.containsKey(Type.EXERCISE.toString()) &&
                partiallyModelState[Type.EXERCISE.toString()]!! == true
            ) {
                view!!.showAlertMessage(
                    AppContextProvider.getContext()
                        .getString(R.string.complete_activity_form_msg)
                )
                return
            }
        }

        selectedCategory.set(category)
        // A category without a draft gets a fresh empty model, which is not stored in
        // tempModelState until the form reports a change.
        val model = if (tempModelState.contains(category)) {
            tempModelState[category] ?: throw IllegalArgumentException("Missing model, should not happen!")
        } else {
            CategoryModel.createEmptyForCategory(category)
        }
        view?.showCategory(category, model, profile)
    }

    fun selectCategory(category: LogCategory) {
        onCategorySelected(category)
    }

    /**
     * Used by attachView, selectCategory and the dialog handler; it loads the profile first, then
     * runs the validating overload.
     */
    fun onCategorySelected(category: LogCategory) {
        requestUser { profile ->
            onCategorySelected(category, profile)
        }
    }

    /**
     * On failure the callback never runs; the loading indicator is hidden and onError runs.
     */
    private fun requestUser(onError: () -> Unit = {}, onSuccess: (UserProfile) -> Unit) {
        disposeOnDetach(
            TestProfileRepositoryImpl.getUser().subscribe(
                { user -> onSuccess(user) },
                { e ->
                    view?.hideLoading()
                    onError()
                    logOnError(e)
                }
            )
        )
    }

    /**
     * Null until the user picks a date; kept so that onSave can also stamp items added after the
     * pick.
     */
    private var selectedDate: Date? = null

    fun onNewDatePicked(date: Date) {
        selectedDate = date
        updateItemsTimestamp(date)
    }

    /**
     * Overwrites the timestamp, in epoch milliseconds, on every pending model, removals included.
     */
    private fun updateItemsTimestamp(date: Date) {
        getPendingChanges().forEach {
            it.socialModel.timestamp = date.time
        }
    }

    private fun onSave(userProfile: UserProfile) {

        // The same group id is passed to both the food and check-in writers, so all check-ins
        // created by one save share it.
        val groupId = APIObjectUtils.generateNewRemoteId()
        selectedDate?.let { updateItemsTimestamp(it) }
        saveAndUpdateFoodCheckin(userProfile, groupId)
        saveItemsAsCheckins(userProfile, groupId)
        // Runs last because its subscription hides the loading indicator and finishes the screen
        // on success or completion.
        saveMedicineChanges()
    }

    /**
     * Calories and medicine models are skipped because saveAndUpdateFoodCheckin and
     * saveMedicineChanges handle them; only adds and updates become check-ins here.
     */
    private fun saveItemsAsCheckins(userProfile: UserProfile, groupId: String) {
        val context = AppContextProvider.getContext()
        (itemsToAdd + itemsToUpdate)
            .filter { it !is CaloriesModel }
            .filter { it !is MedicineModel }
            .filter { it !is MedicineListModel }
            .forEach {
                val checkins = generator.create(it, userProfile, groupId)

                insertCheckIns(checkins, userProfile, context)
            }
    }

    /**
     * Overwritten for each check-in in insertCheckIns, so it holds only the definition for the
     * last one processed.
     */
    private var mActivityDefinition: ActivityDefinition? = null

    private fun saveAndUpdateFoodCheckin(userProfile: UserProfile, groupId: String) {
        // Only newly added calories models are passed, together with the picked date in
        // milliseconds, or null when no date was picked.
        val caloriesModels = itemsToAdd.filterIsInstance<CaloriesModel>()
        generator.updateFoodCheckin(caloriesModels, userProfile, groupId, selectedDate?.time)
    }

    private fun saveMedicineChanges() {
        val medicinesToAdd = itemsToAdd.filterIsInstance<MedicineModel>()
        val medicineAddRequests = medicinesToAdd
            .map { medicineService.requestAddMedicine(it.medicine).toMaybe() }

        val medicinesToUpdate = itemsToUpdate.filterIsInstance<MedicineModel>()
        val medicineUpdateRequests = medicinesToUpdate
            .map { medicineService.requestUpdateMedicine(it.medicine).toMaybe() }

        // Deletes skip models without an id, since nothing remote exists for them. An "Item not
        // found" error becomes a placeholder result, so a medicine that is already gone does not
        // fail the save.
        val medicineDeleteRequests = itemsToRemove.filterIsInstance<MedicineModel>()
            .filter { it.medicine.id != null }
            .map { medicineService.requestDeleteMedicine(it.medicine.id!!)
                .toMaybe()
                .map<Any> { it }
                .onErrorResumeNext { exception: Throwable ->
                    if (exception.message == "Item not found") Maybe.just<Any>(Unit) else Maybe.error(exception)
                }
            }

        // Maybe.zip waits for every request and fails as a whole on the first error. If any source
        // ends empty, zip completes without calling flatMap, so no medicine check-ins are written
        // and onComplete finishes the screen.
        disposeOnDetach(
            Maybe.zip(
                medicineUpdateRequests + medicineDeleteRequests + medicineAddRequests
            ) { it }
                .flatMap {
                    // Reached only when every add, update and delete request succeeded; added and
                    // updated medicines are written as check-ins, deleted ones are not.
                    val medicineModels = medicinesToAdd + medicinesToUpdate
                    val medicines = medicineModels.map { medicineModel -> medicineModel.medicine }
                    medicineService.saveMedicinesAsCheckIns(medicines, null, false).toMaybe<Any>()
                }
                .ioMaybe()
                .subscribe(
                    {
                        // onSuccess
                        view?.hideLoading()
                        view?.enableSaveButton()
                        view?.hideKeyboard()
                        view?.finish()
                    },
                    { e ->
                        // onError
                        Log.e("Failed making changes in one or more medicines")
                        // The screen stays open with the save button enabled again; nothing here
                        // undoes the food and check-in writes made earlier in onSave.
                        view?.hideLoading()
                        view?.enableSaveButton()
                        view?.hideKeyboard()
                        logOnError(e)
                    },
                    {
                        // onComplete
                        view?.hideLoading()
                        // This branch also runs when there are no medicine requests at all, since
                        // zip over an empty list completes at once; that is how a save without
                        // medicine changes still closes the screen.
                        view?.enableSaveButton()
                        view?.hideKeyboard()
                        view?.finish()
                    }
                )
        )
    }

    private fun insertCheckIns(
        checkins: List<CheckIn>,
        userProfile: UserProfile,
        context: Context
    ) {
        // Each check-in is paired with the activity definition for its type and subtype before its
        // calories are computed. A result of null or 0 leaves checkIn.calories unchanged, while
        // 120 sets it to 120f.
        checkins.forEach { checkIn ->
            mActivityDefinition = ActivityDefinitionsProvider.getInstance()
                .getActivityForType(checkIn.type, checkIn.subtype)
            var statsCalculator =
                CheckInCaloriesStatisticsCalculator(userProfile, mActivityDefinition!!)
            val calories = statsCalculator.computeCalories(userProfile, checkIn)
            if (calories != null && calories > 0) {
                checkIn.calories = calories.toFloat()
            }
            CheckinSyncServiceAPI.insertCheckin(context, checkIn)
        }

    }

    /**
     * Loading is shown and the button disabled before the profile request; if that request fails,
     * requestUser hides loading and the lambda here re-enables the button.
     */
    fun onSave() {
        view?.showLoading()
        view?.disableSaveButton()
        requestUser({ view?.enableSaveButton() }) { profile ->
            onSave(profile)
        }
    }

    fun onBack() {
        // Any pending add, update or removal asks for confirmation through the popup instead of
        // leaving.
        if (getPendingChanges().isNotEmpty()) {
            view?.showPopup()
        } else {
            canGoBack.set(true)
            view?.finish()
        }
    }

    fun onDrawerToggle() {
        drawerExpanded.set(!drawerExpanded.get())
    }

    /**
     * Example: three drawer rows give the resource text followed by " (3)".
     */
    private fun updateDrawerText() {
        drawerText.set(
            getApplication<Application>().getString(R.string.added_or_edited_items) + " (" + drawerItems.size + ")"
        )
    }

    private fun updateSaveButtonText() {
        var postfix = ""
        // Example: one add and two updates give "Save (3)"; with nothing pending the text is just
        // "Save".
        if (getPendingChanges().isNotEmpty()) {
            postfix = " (" + getPendingChanges().size + ")"
        }
        saveButtonText.set("Save" + postfix)
        updateCanSave()
    }

    private fun updateCanSave() {
        // A medicine that needs a dosage update disables saving even when other changes are
        // pending; otherwise saving is allowed only with at least one pending change.
        val medicineModels = itemsToAdd.plus(itemsToUpdate).filterIsInstance<MedicineModel>()
        medicineModels.forEach {
            if (it.needsDosageUpdate()) {
                canSave.set(false)
                return
            }
        }

        canSave.set(getPendingChanges().isNotEmpty())
    }

    override fun onModelChanged(
        category: LogCategory,
        model: CategoryModel,
        isPartiallyFilled: Boolean
    ) {
        // Records only the draft and its partial flag; the pending sets and drawer change only in
        // onModelSaved.
        tempModelState[category] = model

        partiallyModelState[category.type().toString()] = isPartiallyFilled
    }

    override fun onModelSaved(category: LogCategory, model: CategoryModel) {
        tempModelState[category] = model
        // Replaces any earlier entry for this model, then refreshes drawer visibility, the button
        // text and the drawer text.
        addModelToDrawer(model)
        drawerVisible.set(drawerItems.isNotEmpty())
        updateSaveButtonText()
        updateDrawerText()
    }

    override fun onModelRemoved(model: CategoryModel) {
        // Models whose shouldBeDisplayed is false stay in the pending sets and in the drawer.
        if (model.shouldBeDisplayed) {
            removeModelFromDrawer(model)
        }
        updateDrawerVisibility()
        updateSaveButtonText()
        updateDrawerText()
    }

    private fun updateDrawerVisibility() {
        drawerVisible.set(drawerItems.isNotEmpty())
    }

    override fun onModelInvalid(model: CategoryModel) {
        // Ignored unless the model is currently a drawer row.
        if (drawerItems.contains(model)) {
            if (model.shouldBeDisplayed) {
                removeModelFromDrawer(model)
            }
            updateDrawerText()
            updateSaveButtonText()
        }
    }

    open fun removeModelFromDrawer(model: CategoryModel) {
        // A list model carries its own add, update and remove subsets, and only those subsets are
        // taken out. For any other model, an entry in itemsToRemove is kept.
        if (model is CategoryListModel) {
            drawerItems.removeAll(model.itemsToAdd)
            itemsToAdd.removeAll(model.itemsToAdd)
            itemsToRemove.removeAll(model.itemsToRemove)
            itemsToUpdate.removeAll(model.itemsToUpdate)
        } else {
            itemsToUpdate.remove(model)
            itemsToAdd.remove(model)
            drawerItems.remove(model)
        }
    }

    open fun addModelToDrawer(model: CategoryModel) {
        // Clearing the old entries first means that saving a model again replaces its pending
        // state instead of adding to it.
        removeModelFromDrawer(model)
        if (model is CategoryListModel) {
            // Updated items reach the drawer through addModelToUpdate, and removed items leave it
            // through addModelToRemove.
            drawerItems.addAll(model.itemsToAdd)
            addModelListToAdd(model.itemsToAdd)
            addModelListToRemove(model.itemsToRemove)
            addModelListToUpdate(model.itemsToUpdate)
        } else {
            addModelToAdd(model)
            internalAddModelToDrawer(model)
        }
    }

    fun addModelListToAdd(models: Collection<CategoryModel>): Unit =
        models.forEach(::addModelToAdd)

    /**
     * Makes the model a pure add by dropping it from the update and remove sets; an invalid model
     * ends up in none of the three.
     */
    fun addModelToAdd(model: CategoryModel) {
        itemsToAdd.remove(model) // ensure has a single instance, removes the old value if exists!
        // HashSet.add keeps an equal element that is already present, so the remove above is what
        // lets the newer instance be stored.
        internalAddModelToAdd(model)
        itemsToUpdate.remove(model)
        itemsToRemove.remove(model)
    }

    fun addModelListToUpdate(models: Collection<CategoryModel>): Unit =
        models.forEach(::addModelToUpdate)

    fun addModelToUpdate(model: CategoryModel) {

        // A model still pending as an add stays an add, holding the newer instance, rather than
        // becoming an update.
        if (!itemsToAdd.contains(model)) {
            itemsToUpdate.remove(model) // ensure has a single instance, removes the old value if exists!
            internalAddModelToUpdate(model)
        } else {
            itemsToAdd.remove(model)
            internalAddModelToAdd(model)
        }

        // Removed and then re-added so the drawer row shows the newer instance; an invalid model
        // drops off the drawer.
        drawerItems.remove(model)
        internalAddModelToDrawer(model)
        itemsToRemove.remove(model)
    }

    fun addModelListToRemove(models: Collection<CategoryModel>): Unit =
        models.forEach(::addModelToRemove)

    fun addModelToRemove(model: CategoryModel) {
        // An invalid model is not queued for removal, but it is still taken out of the other sets
        // and the drawer.
        internalAddModelToRemove(model)
        itemsToUpdate.remove(model)
        itemsToAdd.remove(model)
        drawerItems.remove(model)
    }

    private fun internalAddModelToRemove(model: CategoryModel) {
        // The same guard appears in all four internal adders: invalid models are skipped without
        // any error.
        if (!model.isValid()) {
            return
        }
        itemsToRemove.add(model)
    }

    private fun internalAddModelToAdd(model: CategoryModel) {
        if (!model.isValid()) {
            return
        }

        itemsToAdd.add(model)
    }

    private fun internalAddModelToUpdate(model: CategoryModel) {
        if (!model.isValid()) {
            return
        }

        itemsToUpdate.add(model)
    }

    private fun internalAddModelToDrawer(model: CategoryModel) {
        if (!model.isValid()) {
            return
        }
        drawerItems.add(model)
    }

    fun onFixedFlexibleDialogOkClick(dialog: DialogInterface) {
        // Switching to medicine goes through the validating path, so an incomplete draft in
        // another form can keep the current category while the dialog still closes.
        selectCategory(LogCategoryImpl.CREATOR.MEDICINE)
        dialog.dismiss()
    }
}
