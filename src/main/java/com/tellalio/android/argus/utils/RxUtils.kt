/*
 * Extension functions that route Maybe, Observable, Single and Completable through the matching
 * SchedulersHelper transformer via compose, and that pair a Loadable's showLoading on subscribe
 * with hideLoading on the terminal event. Each call returns a new stream and leaves the receiver
 * unchanged, so the returned stream is the one to subscribe to.
 */
package com.tellalio.android.argus.utils

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.common.Loadable
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

fun <T> Maybe<T>.ioMaybe(): Maybe<T> {
    return compose(SchedulersHelper.ioMaybe<T>())
}

fun <T> Observable<T>.ioObservable(): Observable<T> {
    return compose(SchedulersHelper.ioObservable<T>())
}

fun <T> Single<T>.ioSingle(): Single<T> {
    return compose(SchedulersHelper.ioSingle<T>())
}

fun Completable.ioCompletable(): Completable {
    return compose(SchedulersHelper.ioCompletable())
}

fun <T> Maybe<T>.computingMaybe(): Maybe<T> {
    return compose(SchedulersHelper.computingMaybe<T>())
}

fun <T> Observable<T>.computingObservable(): Observable<T> {
    return compose(SchedulersHelper.computingObservable<T>())
}

fun <T> Single<T>.computingSingle(): Single<T> {
    return compose(SchedulersHelper.computingSingle<T>())
}

fun Completable.computingCompletable(): Completable {
    return compose(SchedulersHelper.computingCompletable())
}

/**
 * hideLoading runs only on success or error; disposing before either leaves the earlier
 * showLoading unmatched.
 */
fun <T> Single<T>.withLoading(loadable: Loadable): Single<T> {
    return doOnSubscribe{loadable.showLoading()}
            .doOnError{loadable.hideLoading()}
            .doOnSuccess{loadable.hideLoading()}
}

/**
 * Loading stays shown across every emitted item and is hidden only on completion or error.
 */
fun <T> Observable<T>.withLoading(loadable: Loadable): Observable<T> {
    return doOnSubscribe{loadable.showLoading()}
            .doOnError{loadable.hideLoading()}
            .doOnComplete{loadable.hideLoading()}
}

/**
 * A Maybe ends in exactly one of success, empty completion or error, so each of those paths hides
 * loading once.
 */
fun <T> Maybe<T>.withLoading(loadable: Loadable): Maybe<T> {
    return doOnSubscribe{loadable.showLoading()}
            .doOnError{loadable.hideLoading()}
            .doOnSuccess{loadable.hideLoading()}
            .doOnComplete{loadable.hideLoading()}
}

fun Completable.withLoading(loadable: Loadable): Completable {
    return doOnSubscribe{loadable.showLoading()}
            .doOnError{loadable.hideLoading()}
            .doOnComplete{loadable.hideLoading()}
}
