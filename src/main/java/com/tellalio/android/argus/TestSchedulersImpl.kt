/*
 * Implements BaseSchedulers with the RxJava trampoline scheduler for every slot (computation,
 * main, io and single), so all scheduled work runs queued on the calling thread instead of
 * switching threads.
 */
package com.tellalio.android.argus

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class TestSchedulersImpl : BaseSchedulers {
    override fun computation(): Scheduler {
        return Schedulers.trampoline()
    }

    override fun main(): Scheduler {
        return Schedulers.trampoline()
    }

    override fun io(): Scheduler {
        return Schedulers.trampoline()
    }

    override fun single(): Scheduler {
        return Schedulers.trampoline()
    }
}
