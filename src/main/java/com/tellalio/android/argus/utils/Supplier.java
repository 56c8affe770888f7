package com.tellalio.android.argus.utils;

/** Hands out a value when asked (the current one, which may change between calls). */
public interface Supplier<T> {
    T get();
}
