package com.tellalio.android.sleeptime.util;

import java.lang.ref.WeakReference;

/**
 * A runnable that holds its target weakly (so a posted runnable never keeps a view or screen
 * alive) and does its work only while the target still exists.
 */
public abstract class WeakReferenceRunnable<T> implements Runnable {

    private final WeakReference<T> mReference;

    public WeakReferenceRunnable(T referent) {
        mReference = new WeakReference<>(referent);
    }

    @Override
    public final void run() {
        T referent = mReference.get();
        if (referent != null) {
            runSafe(referent);
        }
    }

    /** The work, given the target that is still alive. */
    public abstract void runSafe(T referent);
}
