package com.tellalio.android.argus.calories.classify

import com.tellalio.android.argus.api.model.FoodSearchData
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object FoodSelectedObservable {

    private val subject = PublishSubject.create<List<FoodSearchData>>()

    fun observeFoodSelected(): Observable<List<FoodSearchData>> {
        return subject
    }

    fun onFoodSelected(items: List<FoodSearchData>) {
        subject.onNext(items)
    }
}
