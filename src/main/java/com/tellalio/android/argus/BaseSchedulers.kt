package com.tellalio.android.argus

import io.reactivex.Scheduler

/**
 * The schedulers the app's work runs on; [BaseSchedulersImpl] gives the real threads,
 * [TestSchedulersImpl] runs everything on the calling thread.
 */
interface BaseSchedulers {
    fun computation(): Scheduler
    fun main(): Scheduler
    fun io(): Scheduler
    fun single(): Scheduler
}
