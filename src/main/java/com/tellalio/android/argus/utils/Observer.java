package com.tellalio.android.argus.utils;

/** Receives the data a {@link LooperAwareObservable} publishes, on the looper it registered with. */
public interface Observer<T> {
    void update(LooperAwareObservable<T> observable, T data);
}
