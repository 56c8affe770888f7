/*
 * Wraps queries on a CheckInsSyncService in RxJava Observables and Singles that emit CheckIn
 * objects built from the rows of a CheckInsCursor. Most public methods take a service that is
 * already bound, start a synchronous or listener-based query inside Observable.create, and pass
 * the cursor to extractCheckins or extractCheckin, which build check-ins from each row and close
 * the cursor. countHeartRateCheckins is the exception: it binds the service itself, counts through
 * getCheckinCount, and unbinds once a result or an error arrives. No query runs until the returned
 * stream is subscribed.
 */
package com.tellalio.android.argus.check_ins.sync.helpers

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.utils.AppContextProvider
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.functions.Consumer
import java.util.Date

/**
 * This class is used to perform some operations on a CheckInSyncService
 */
object CheckinServiceHelper {

    /**
     * Binds to the sync service and returns the number of Heart Rate check-ins in DB
     */
    @JvmStatic
    fun countHeartRateCheckins(): Single<Int> {
        // Each subscription creates its own connection helper, so a binding lasts only until that
        // subscription's single result arrives.
        return Single.create { emitter ->
            val connectionHelper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())

            // The listener is registered before bindService is called below, because the count
            // query starts only from onServiceReady.
            connectionHelper.setOnServiceReadyListener(object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
                override fun onServiceReady(syncService: CheckInsSyncService?, syncServiceProxy: ICheckInsSyncService?) {
                    // The count is the size of the list of all emitted check-ins. toList turns an
                    // empty stream into an empty list, so no matching rows gives 0, and five rows
                    // give 5.
                    getCheckinCount(syncService!!, "heartrate", null).toList()
                            .subscribe(object : Consumer<List<ICheckIn>> {
                                override fun accept(t: List<ICheckIn>) {
                                    val count = t.size
                                    emitter.onSuccess(count)
                                    // The service is unbound after the result is delivered, on
                                    // both the success path and the error path.
                                    connectionHelper.unbindService()
                                }
                            }, Consumer<Throwable> { error ->
                                emitter.onError(error)
                                connectionHelper.unbindService()
                            })
                }
            })
            connectionHelper.bindService()
        }
    }

    /**
     * Resolves the consumedcalories check-in for a timestamp in milliseconds, and creates one
     * through CaloriesManager when the query finds none.
     */
    @JvmStatic
    fun getCaloriesCheckin(service: CheckInsSyncService, timestamp: Long): Observable<CheckIn> {
        // Emits at most one check-in and then completes. The result arrives later through the
        // listener, not during the subscribe call.
        return Observable.create { emitter ->
            /**
             * Asynchronously fetches "consumedcalories" check-ins for the day of the given timestamp
             * from DB. The last check-in found in the cursor is used.
             */
            val listener = object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                override fun onQueryResults(resultObject: CheckInsCursor?) {
                    var checkin: CheckIn? = null
                    // extractCheckin keeps the last non-null row, so if the cursor holds three
                    // check-ins, the third one is emitted.
                    checkin = extractCheckin(resultObject, checkin)
                    // if there is no "consumedcalories" check-in for that day, a new one is created
                    if (checkin == null) {
                        checkin = CaloriesManager.createCheckinForFood(Date(timestamp))
                    }
                    if (checkin != null) {
                        emitter.onNext(checkin)
                    }
                    emitter.onComplete()
                }
            }
            // The third argument is derived from timestamp by
            // CaloriesManager.countTimeStampInDays, and the cursor is delivered to the listener
            // above.
            service.queryCheckInsByTypeAsynchronously("consumedcalories", null, CaloriesManager.countTimeStampInDays(timestamp, null), listener)
        }
    }

    /**
     * Looks up check-ins whose remoteid property equals id. Every matching row is emitted, so more
     * than one item can arrive.
     */
    @JvmStatic
    fun getCheckinById(service: CheckInsSyncService, id: String): Observable<ICheckIn> {
        return getCheckinByProperty(service, "remoteid", id)
    }

    @JvmStatic
    fun getCheckinByGroupId(service: CheckInsSyncService, groupRemoteId: String): Observable<ICheckIn> {
        return getCheckinByProperty(service, "groupRemoteId", groupRemoteId)
    }

    /**
     * Shared by the id lookup and the group-id lookup. The property argument names the field
     * matched against the given value, and each matching row is emitted through extractCheckins.
     */
    private fun getCheckinByProperty(service: CheckInsSyncService, property: String, id: String): Observable<ICheckIn> {
        return Observable.create { emitter ->
            val listener = object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                override fun onQueryResults(resultObject: CheckInsCursor?) {
                    extractCheckins(resultObject, emitter)
                }
            }
            service.queryCheckInsByPropertyAsynchronously(property, id, listener)
        }
    }

    /**
     * Emits one CheckIn per non-null row, in cursor order, and then completes. A null cursor
     * completes with nothing emitted. The cursor is closed in finally whether or not reading
     * threw, so callers must not use it afterwards.
     */
    private fun extractCheckins(resultObject: CheckInsCursor?, subscriber: ObservableEmitter<ICheckIn>) {
        if (resultObject != null) {
            try {
                if (resultObject.count > 0) {
                    for (i in 0 until resultObject.count) {

                        // A row for which getObjectAtPosition returns null is skipped and does not
                        // end the stream.
                        val checkinRawObject = resultObject.getObjectAtPosition(i)

                        if (checkinRawObject != null) {
                            val checkin = CheckIn(checkinRawObject.getPrimaryValues(), checkinRawObject.getSecondaryValues())

                            subscriber.onNext(checkin)
                        }
                    }
                }
            } catch (exp: Exception) {
                exp.printStackTrace()
                subscriber.onError(exp)
            } finally {
                if (!resultObject.isClosed) {
                    resultObject.close()
                }
                subscriber.onComplete()
            }

        } else {
            subscriber.onComplete()
        }
    }

    /**
     * Helper function that returns the last check-in found in the passed cursor,
     * or the passed checkin if there is none. The cursor is closed afterwards.
     *
     * @param resultObject - cursor with checkins
     * @param checkin - checkin returned when the cursor holds none
     */
    private fun extractCheckin(resultObject: CheckInsCursor?, checkin: CheckIn?): CheckIn? {
        // The parameter is shadowed by a local var so the loop can overwrite it. If the cursor has
        // no readable rows, the passed value is returned unchanged.
        var checkin = checkin
        if (resultObject != null) {
            try {
                if (resultObject.count > 0) {
                    for (i in 0 until resultObject.count) {

                        val checkinRawObject = resultObject.getObjectAtPosition(i)

                        if (checkinRawObject != null) {
                            checkin = CheckIn(checkinRawObject.getPrimaryValues(), checkinRawObject.getSecondaryValues())
                        }
                    }
                }
            } catch (exp: Exception) {
                // A failure while reading is only logged. The check-in found before the failure,
                // or the passed value, is still returned.
                exp.printStackTrace()
            } finally {
                if (!resultObject.isClosed) {
                    resultObject.close()
                }
            }
        }
        return checkin
    }

    @JvmStatic
    fun getTodayCheckinsByTypeAndSubtype(service: CheckInsSyncService, type: String?, subtype: String?): Observable<ICheckIn> {
        return Observable.create { emitter ->
            val resultCursor = service.queryCheckInsByType(type, subtype, CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null))
            extractCheckins(resultCursor, emitter)
        }
    }

    @JvmStatic
    fun getCheckinsByTypeAndTimeRange(service: CheckInsSyncService, type: String?, to: Long?, from: Long?): Observable<ICheckIn> {
        return Observable.create { emitter ->
            service.queryCheckInsByTypeAsynchronously(type, null, to, from, object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                override fun onQueryResults(resultObject: CheckInsCursor?) {
                    extractCheckins(resultObject, emitter)
                }
            })
        }
    }

    /**
     * Emits each matching check-in rather than a number; countHeartRateCheckins turns them into a
     * count with toList.
     */
    @JvmStatic
    fun getCheckinCount(service: CheckInsSyncService, type: String?, subtype: String?): Observable<ICheckIn> {
        return Observable.create { emitter ->
            val resultCursor = service.queryCheckInsByType(type, subtype)
            // An empty cursor is closed here and the stream completes with no items. A non-empty
            // cursor is closed by extractCheckins.
            if (resultCursor != null && resultCursor.getCount() > 0) {
                extractCheckins(resultCursor, emitter)
            } else {
                resultCursor?.close()
                emitter.onComplete()
            }
        }
    }
}
