package com.tellalio.android.argus.fitnessbuddy.exercise_details.model

import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailPresenter
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.squareup.picasso.Callback
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

/**
 * Prefetches every step image into Picasso's cache and completes once all of them have loaded.
 */
class WorkoutAnimationLoader(private val steps:List<DataExerciseStep>) {
    private val subject = CompletableSubject.create()
    /**
     * One flag per step, false until that image's fetch succeeds.
     */
    private val loadedStatus = Array<Boolean>(steps.size, {false})

    fun load() : Completable{
        steps.forEachIndexed{index, step ->
            PicassoImageLoader.getInstance().load(ExerciseDetailPresenter.FILEPATH + step.imageName).fetch(object:Callback{
                override fun onSuccess() {
                    loadedStatus[index] = true
                    checkIfFinished()
                }

                override fun onError(e: Exception?) {
                    if (!subject.hasThrowable()) {
                        subject.onError(e ?: Exception("Failed to load step image"))
                    }
                }
            })
        }
        return subject
    }



    /**
     * Completes only when every flag is true. A failed fetch leaves its flag false, and the
     * Completable then errors instead. With no steps it never completes, because this is
     * only called from onSuccess.
     */
    internal fun checkIfFinished(){
        for( l in loadedStatus){
            if(!l){
                return
            }
        }
        subject.onComplete()
    }
}
