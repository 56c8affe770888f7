/*
 * Transformers meant for RxJava's compose, so a chain runs its upstream work on a background
 * scheduler and delivers results on the main thread. Every transformer reads the shared scheduler
 * set through getSchedulers, which creates the default on first use unless setSchedulers has put
 * one in first.
 */
package com.tellalio.android.argus;

import io.reactivex.CompletableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;

/**
 * Transformers that subscribe on a background scheduler (io or computation) and observe on the main
 * thread. The schedulers come from {@link #setSchedulers(BaseSchedulers)}: {@link BaseSchedulersImpl}
 * by default, {@link TestSchedulersImpl} in tests.
 */
public final class SchedulersHelper {

    /**
     * Volatile so that a value set on one thread is seen by transformers applied on others; null
     * until set or first read.
     */
    private static volatile BaseSchedulers sSchedulers;

    private SchedulersHelper() {
    }

    /**
     * Passing null makes the next getSchedulers call create a fresh default.
     */
    public static void setSchedulers(BaseSchedulers schedulers) {
        sSchedulers = schedulers;
    }

    public static BaseSchedulers getSchedulers() {
        // The field is read once into a local so the null check and the returned value refer to
        // the same object.
        BaseSchedulers schedulers = sSchedulers;
        if (schedulers == null) {
            schedulers = new BaseSchedulersImpl();
            sSchedulers = schedulers;
        }
        return schedulers;
    }

    public static <T> SingleTransformer<T, T> ioSingle() {
        // The schedulers are looked up when the transformer is applied in compose, not when this
        // method is called, so a transformer obtained earlier still follows a later setSchedulers.
        return upstream -> upstream.subscribeOn(getSchedulers().io()).observeOn(getSchedulers().main());
    }

    public static <T> MaybeTransformer<T, T> ioMaybe() {
        return upstream -> upstream.subscribeOn(getSchedulers().io()).observeOn(getSchedulers().main());
    }

    public static <T> ObservableTransformer<T, T> ioObservable() {
        return upstream -> upstream.subscribeOn(getSchedulers().io()).observeOn(getSchedulers().main());
    }

    public static CompletableTransformer ioCompletable() {
        return upstream -> upstream.subscribeOn(getSchedulers().io()).observeOn(getSchedulers().main());
    }

    public static <T> SingleTransformer<T, T> computingSingle() {
        return upstream -> upstream.subscribeOn(getSchedulers().computation()).observeOn(getSchedulers().main());
    }

    public static <T> MaybeTransformer<T, T> computingMaybe() {
        return upstream -> upstream.subscribeOn(getSchedulers().computation()).observeOn(getSchedulers().main());
    }

    public static <T> ObservableTransformer<T, T> computingObservable() {
        return upstream -> upstream.subscribeOn(getSchedulers().computation()).observeOn(getSchedulers().main());
    }

    public static CompletableTransformer computingCompletable() {
        return upstream -> upstream.subscribeOn(getSchedulers().computation()).observeOn(getSchedulers().main());
    }

    /** Runs on the computation scheduler only; the result is not moved to the main thread. */
    public static <T> CompletableTransformer justComputingCompletable() {
        return upstream -> upstream.subscribeOn(getSchedulers().computation());
    }
}
