package com.tellalio.android.argus.googlefit

import android.app.Activity
import com.google.android.gms.fitness.data.DataSet
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/** Google Fit's recording of the user's steps: subscribing to it and reading today's total. */
interface GoogleFitStepCounter {
    fun subscribe(activity: Activity): Single<Boolean>

    fun unsubscribe(): Completable

    fun readDailyStepTotal(): Maybe<DataSet>

    fun isSubscribed(): Single<Boolean>
}
