package com.tellalio.android.argus.utils;

/** Takes a value and does something with it. */
public interface Consumer<T> {
    void consume(T value);
}
