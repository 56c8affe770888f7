package com.tellalio.android.heartrate2020

/** The events a heart-rate session reports, with the raw values that travel in [SessionEvent.event]. */
enum class SessionEventEnum(val rawValue: Int) {
    /** The session was asked to start and waits for a finger on the lens. */
    startRequested(0),
    /** A finger covers the lens: measuring starts. */
    start(1),
    /** A new reading while measuring. */
    update(2),
    /** The measurement is complete (auto-stop reached, or stopped while measuring). */
    end(3),
    /** The finger left the lens, or the session stopped before it measured anything. */
    canceled(4)
}

/** One session event: [event] is a [SessionEventEnum.rawValue]; [state] is the reading it carries, if any. */
class SessionEvent(val event: Int, val state: SignalProcessorState?)
