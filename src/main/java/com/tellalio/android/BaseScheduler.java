package com.tellalio.android;

import io.reactivex.Scheduler;

/** The threads a presenter works on: background work, then results on the main thread. */
public interface BaseScheduler {
    Scheduler backgroundThread();

    Scheduler mainThread();
}
