/*
 * Supplies RxJava schedulers by forwarding each BaseSchedulers method to the matching RxJava or
 * RxAndroid factory, so code that depends on the interface can be given another implementation.
 */
package com.tellalio.android.argus

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BaseSchedulersImpl : BaseSchedulers {
    override fun computation(): Scheduler {
        return Schedulers.computation()
    }

    /**
     * Returns the Android main-thread scheduler, where UI work must run.
     */
    override fun main(): Scheduler {
        return AndroidSchedulers.mainThread()!!
    }

    override fun io(): Scheduler {
       return Schedulers.io()
    }

    override fun single(): Scheduler {
        return Schedulers.single()
    }
}
