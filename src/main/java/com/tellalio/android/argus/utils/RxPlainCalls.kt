@file:JvmName("RxPlainCalls")

package com.tellalio.android.argus.utils

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/*
 * The io helpers of RxUtils.kt in the form of plain functions, for callers that pass the source
 * (ioSingle(source)) instead of calling the extension on it (source.ioSingle()).
 */

fun <T> ioSingle(source: Single<T>): Single<T> = source.ioSingle()

fun <T> ioMaybe(source: Maybe<T>): Maybe<T> = source.ioMaybe()

fun ioCompletable(source: Completable): Completable = source.ioCompletable()
