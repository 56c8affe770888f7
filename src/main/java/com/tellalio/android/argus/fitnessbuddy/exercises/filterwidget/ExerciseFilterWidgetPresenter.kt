/*
 * Drives the exercise filter widget with two filter holders: filterHolder collects picks made
 * while the panel is open, and selectedFilters keeps the filters that have been applied. Opening
 * the panel starts a new pick session and shows a category. Apply copies the picks into the
 * applied set, keeps body part and muscle exclusive, then renders and emits the result. Cancel
 * drops the picks. Each user action is ignored while enabled is false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget

import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.ExerciseFilters
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.FilterHolder
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.FilterHolderImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ExerciseFilterWidgetPresenter(

        var view: ExerciseFilterWidgetContract.View,
        val filterHolder: FilterHolder = FilterHolderImpl(),
        val selectedFilters: FilterHolder = FilterHolderImpl(),
        val tagsByCategory: Map<String, List<String>> = ExerciseFilters.asMap()
) : ExerciseFilterWidgetContract.Presenter {


    /**
     * A PublishSubject passes on only lists emitted after a subscriber joins; the current list is
     * not replayed.
     */
    private val filtersSubject: PublishSubject<List<SelectedFilter>> = PublishSubject.create()
    private var currentFilterCategory: String? = null
    /**
     * When false, each action handler returns at once, while onViewReady and detachView still run.
     */
    private var enabled = true

    /**
     * The applied holder is given every category key from tagsByCategory before any filter is
     * stored.
     */
    init {
        selectedFilters.setupCategories(tagsByCategory.keys.toList())
    }

    override fun onEnableChanged(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onFilterRequested() {
        if (!enabled) {
            return
        }
        view.setFiltersExpanded(true)
        // The muscle indicator reflects the applied filters, not the picks of the session being
        // opened.
        val muscleSelected = selectedFilters.getFiltersByCategory("MUSCLE").isNotEmpty()
        view.setExercisesByMuscleSelected(muscleSelected)
        filterHolder.newSession()
        // The first open shows BODY PART; later opens return to the last category shown.
        onCategoryChanged(currentFilterCategory ?: "BODY PART")

    }

    override fun onCategoryChanged(category: String) {
        // The name is checked before the enabled flag, so an unknown name throws even while
        // disabled.
        verifyCategory(category)

        if (!enabled) {
            return
        }


        view.selectCategory(category)
        view.setExerciseByMuscleVisible(category == "BODY PART")
        currentFilterCategory = category
        val selectedSubCategories = combineFilters()
        // Throws if a known category has no entry in tagsByCategory.
        val subCategories = tagsByCategory[category]!!
        view.showSubcategories(selectedSubCategories, subCategories)
    }

    private fun verifyCategory(category: String) {
        if (!ExerciseFilterCategories.categories.contains(category)) {
            throw RuntimeException("Wrong category name!")
        }
    }

    /**
     * Returns the union of picks and applied filters for the current category, with picks first
     * and duplicates dropped: picks [A, B] and applied [B, C] give [A, B, C]. Requires
     * currentFilterCategory to be set already.
     */
    private fun combineFilters(): List<String> {
        val result = LinkedHashSet<String>()
        result.addAll(filterHolder.getFiltersByCategory(currentFilterCategory!!))
        result.addAll(selectedFilters.getFiltersByCategory(currentFilterCategory!!))
        return result.toList()
    }

    override fun onViewReady() {
        showDefaultFilterState()
        view.showCategories(ExerciseFilterCategories.categories)

    }

    private fun showDefaultFilterState() {
        view.setExerciseByMuscleVisible(false)
        view.setFiltersExpanded(false)


    }

    /**
     * Collapses the panel and drops the session's picks; applied filters stay unchanged.
     */
    override fun onCancelFilter() {
        if (!enabled) {
            return
        }
        showDefaultFilterState()
        filterHolder.clear()
    }

    /**
     * Ignored until a category has been shown. A body part pick only clears the muscle indicator
     * in the view; the MUSCLE pick itself is removed on apply.
     */
    override fun addFilter(filter: String) {
        if (!enabled) {
            return
        }
        currentFilterCategory?.let { category ->
            filterHolder.setFilter(category, filter)
            if (category == "BODY PART") {
                view.setExercisesByMuscleSelected(false)
            }
        }
    }


    override fun onApplyFilter() {
        if (!enabled) {
            return
        }
        tagsByCategory.keys.forEach { category ->
            filterHolder.getFiltersByCategory(category).forEach { filter ->
                selectedFilters.setFilter(category, filter)
            }

        }
        // Both checks run on the merged set, so when both are present body part wins: BODY PART
        // [Legs] with MUSCLE [Quads] clears MUSCLE, and the second check then finds no muscle.
        if (isBodyPartSelected()) {
            selectedFilters.removeFiltersFromCategory("MUSCLE")
        }

        if (isMuscleSelected()) {
            selectedFilters.removeFiltersFromCategory("BODY PART")
        }

        val filters = buildSelectedFilters()
        renderSelectedFilters(filters)
        filtersSubject.onNext(filters)
        showDefaultFilterState()

    }

    override fun isMuscleSelected() = selectedFilters.getFiltersByCategory("MUSCLE").isNotEmpty()

    override fun isMusclePreSelected() = filterHolder.getFiltersByCategory("MUSCLE").isNotEmpty()


    fun isBodyPartSelected() = selectedFilters.getFiltersByCategory("BODY PART").isNotEmpty()
    fun isBodyPartPreSelected() = filterHolder.getFiltersByCategory("BODY PART").isNotEmpty()


    /**
     * Body part is cleared from both holders at once. BODY PART is then shown again, because only
     * that category shows the muscle option.
     */
    override fun onMuscleSelected(muscle: String) {
        if (!enabled) {
            return
        }
        filterHolder.removeFiltersFromCategory("BODY PART")
        selectedFilters.removeFiltersFromCategory("BODY PART")
        filterHolder.setFilter("MUSCLE", muscle)

        view.setExercisesByMuscleSelected(filterHolder.getFiltersByCategory("MUSCLE").isNotEmpty())
        onCategoryChanged("BODY PART")


    }

    private fun buildSelectedFilters(): List<SelectedFilter> {
        val result = ArrayList<SelectedFilter>()
        tagsByCategory.keys.forEach { category ->
            selectedFilters.getFiltersByCategory(category).forEach { filter ->
                result.add(SelectedFilter(filter, category))
            }
        }
        return result
    }

    private fun renderSelectedFilters(filters: List<SelectedFilter>) {
        view.showSelectedFilters(filters)
    }


    /**
     * Removes one applied filter and emits the updated list right away, without waiting for apply.
     */
    override fun onDeleteFilter(category: String, filter: String) {
        if (!enabled) {
            return
        }
        selectedFilters.removeFilterFromCategory(category, filter)
        val selected = buildSelectedFilters()
        renderSelectedFilters(selected)
        filtersSubject.onNext(selected)
    }


    override fun detachView() {
        this.view = ExerciseFilterWidgetContract.View.NULL
    }

    override fun observeFiltersChanged(): Observable<List<SelectedFilter>> {
        return filtersSubject
    }

}
