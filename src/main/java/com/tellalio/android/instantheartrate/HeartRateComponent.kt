package com.tellalio.android.instantheartrate

import io.reactivex.Observable

/** A heart-rate measuring component: a measurement is a stream of [Event]s until it is stopped. */
interface HeartRateComponent {
    /** What a measurement reports: chart data, a new reading, or a session event. */
    interface Event

    fun startMeasuring(): Observable<Event>

    fun stopMeasuring()
}
