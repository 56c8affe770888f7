package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import io.reactivex.Observable

/**
 * The exercise library screen: the list of catalogue and custom exercises with favourites, recents
 * and filters, for browsing or for selecting exercises ([Presenter.type] "Select").
 */
interface ExerciseContract {

    interface View {
        fun getOnCreateExerciseClicks(): Observable<CreateExerciseListItem>

        fun getOnExerciseItemClicks(): Observable<ExerciseListItem>

        fun observeFiltersChanged(): Observable<List<SelectedFilter>>

        fun setListItems(exercises: List<BaseExerciseListItem>)

        fun scrollExercisesToTop()

        fun setLoadingVisible(visible: Boolean)

        fun showLoading() = setLoadingVisible(true)

        fun hideLoading() = setLoadingVisible(false)

        companion object {
            /** A view that ignores everything, for after the real one has gone. */
            val NULL: View = object : View {
                override fun getOnCreateExerciseClicks(): Observable<CreateExerciseListItem> = Observable.never()
                override fun getOnExerciseItemClicks(): Observable<ExerciseListItem> = Observable.never()
                override fun observeFiltersChanged(): Observable<List<SelectedFilter>> = Observable.never()
                override fun setListItems(exercises: List<BaseExerciseListItem>) {}
                override fun scrollExercisesToTop() {}
                override fun setLoadingVisible(visible: Boolean) {}
            }
        }
    }

    interface Presenter {
        /** "Browse" or "Select". */
        var type: String

        fun onViewReady()

        fun refresh()

        fun onPause()

        fun onExercisesSelected(exercises: List<ExerciseListItem>)

        fun detachView()
    }
}
