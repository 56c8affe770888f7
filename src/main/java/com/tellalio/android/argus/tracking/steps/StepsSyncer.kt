/*
 * Contract for subscribing to a step source and syncing its steps, and for unsubscribing.
 */
package com.tellalio.android.argus.tracking.steps

import android.app.Activity

import io.reactivex.Completable
import io.reactivex.Single

interface StepsSyncer {

    fun subscribeIfNeededAndSync(activity: Activity, listener: AsyncStepsUpdater.ActionListener? = null): Single<Boolean>

    fun unsubscribe(): Completable
}
