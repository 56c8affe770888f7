/*
 * Binds to the check-ins sync service, queries it for stored check-ins matching two type filters,
 * copies each returned cursor row into a CheckIn and hands the list to a listener. Everything
 * after binding runs in callbacks: the service-ready callback starts the query, and the query
 * callback fills the list, closes the cursor, reports the result and unbinds.
 */
package com.tellalio.android.argus.check_ins.sync

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.exercise.ExerciseHistoryFragment
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log

object DisplayCheckinData {
    private val TAG = DisplayCheckinData::class.java.simpleName
    fun getAllCheckins(returnListener: ExerciseHistoryFragment.GetCheckinListener) {
        val helper = CheckinsSyncServiceConnectionHelper(
                AppContextProvider.getContext())
        // This list is filled inside the query callback, and that same object is what
        // returnListener receives.
        val checkins: ArrayList<CheckIn> =  ArrayList()
        helper.setOnServiceReadyListener(object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
            override fun onServiceReady(iCheckInsSyncService: CheckInsSyncService, iCheckInsSyncService1: ICheckInsSyncService) {
                // Each map is one filter: the first matches type "activity" with subtype
                // "workout", the second only type "workout_log" with no subtype key.
                val typesAndSubTypes: MutableList<HashMap<String, String>> = arrayListOf()

                val workoutParams = HashMap<String, String>()
                workoutParams["type"] = "activity"
                workoutParams["subtype"] = "workout"

                val strongerLogParams = HashMap<String, String>()
                strongerLogParams["type"] = "workout_log"

                typesAndSubTypes.add(workoutParams)
                typesAndSubTypes.add(strongerLogParams)
                iCheckInsSyncService.queryCheckInsByTypesAsynchronously(typesAndSubTypes, null, null, object :
                        CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                    override fun onQueryResults(queryResults: CheckInsCursor?) {
                        // With a null cursor, returnListener gets an empty list, and the service
                        // is still unbound.
                        queryResults?.run {
                            try {
                                // Rows whose getObjectAtPosition result is null are skipped, so
                                // the list can be shorter than count.
                                for (i in 0 until count) {
                                    val dbCheckIn = queryResults.getObjectAtPosition(i)
                                    if(dbCheckIn != null){
                                        val checkIn = CheckIn(dbCheckIn.primaryValues, dbCheckIn.secondaryValues)
                                        checkins.add(checkIn)
                                    }

                                }
                            } catch (e: Exception) {
                                // An exception ends the loop early; the finally block still
                                // delivers the check-ins read up to that point.
                                Log.e(TAG,e)
                            } finally {
                                if (!isClosed()) close()
                                returnListener.getResult(checkins)
                            }

                        }


                        if (queryResults == null) returnListener.getResult(checkins)

                        helper.unbindService()

                    }
                })
            }
        })
        // The ready listener is set before binding so it is in place when the service connects.
        helper.bindService()
    }
}
