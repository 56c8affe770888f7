package com.dornenex.hetai_bleapi.api.utils;

/**
 * A functional interface (callback) that accepts a single input argument and returns no result.
 */
public interface Consumer<T> {

    /**
     * Performs an operation on the given argument.
     */
    void accept(T t);

}
