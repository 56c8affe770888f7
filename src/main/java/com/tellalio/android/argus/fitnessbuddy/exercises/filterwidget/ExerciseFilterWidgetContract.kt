/*
 * Defines the two sides of the exercise filter widget. The presenter receives user actions such as
 * picking a category or muscle and applying, cancelling or deleting filters. The view renders
 * categories, subcategories, the expanded state and the chosen filters. Both sides expose the
 * chosen filters as an RxJava Observable. The view side also offers NULL, a do-nothing
 * implementation a presenter can hold once the real view is gone.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget

import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter

import io.reactivex.Observable

interface ExerciseFilterWidgetContract {
    interface Presenter : BasePresenter {
        fun onFilterRequested()
        fun onCategoryChanged(category: String)
        fun onMuscleSelected(muscle: String)
        fun onApplyFilter()
        fun onCancelFilter()
        fun addFilter(filter: String)
        fun observeFiltersChanged(): Observable<List<SelectedFilter>>
        fun onDeleteFilter(category: String, filter: String)
        fun isMuscleSelected(): Boolean
        fun isMusclePreSelected(): Boolean
        fun onEnableChanged(enabled: Boolean)
    }


    interface View {
        fun observeFiltersChanged(): Observable<List<SelectedFilter>>
        fun setFiltersExpanded(expanded: Boolean)
        fun showSubcategories(selected: List<String>, subcategories: List<String>)
        fun setExercisesByMuscleSelected(selected: Boolean)
        fun selectCategory(categoryName: String)
        fun setExerciseByMuscleVisible(visible: Boolean)
        fun showCategories(categories: List<String>)
        fun showSelectedFilters(filters : List<SelectedFilter>)



        companion object {
            // Every method ignores its input, so calls made after detaching have no visible
            // effect.
            val NULL = object : View {
                // Observable.never emits nothing and never completes, so subscribers wait without
                // receiving any filters.
                override fun observeFiltersChanged() = Observable.never<List<SelectedFilter>>()!!
                override fun setFiltersExpanded(expanded: Boolean) {}
                override fun showSubcategories(selected: List<String>, subcategories: List<String>) {}
                override fun setExercisesByMuscleSelected(selected: Boolean) {}
                override fun selectCategory(categoryName: String) {}
                override fun setExerciseByMuscleVisible(visible: Boolean) {
                }

                override fun showCategories(categories: List<String>) {
                }

                override fun showSelectedFilters(filters: List<SelectedFilter>) {
                }

            }
        }
    }

}
