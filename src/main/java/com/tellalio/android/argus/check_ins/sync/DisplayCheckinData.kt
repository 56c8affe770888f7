package com.tellalio.android.argus.check_ins.sync

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.exercise.ExerciseHistoryFragment
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log

object DisplayCheckinData {
    private val TAG = DisplayCheckinData::class.java.simpleName
    fun getAllCheckins(returnListener: ExerciseHistoryFragment.GetCheckinListener) {
        // A new service connection is bound on every call and unbound once the query answers.
        val helper = CheckinsSyncServiceConnectionHelper(
                AppContextProvider.getContext())
        val checkins: ArrayList<CheckIn> =  ArrayList()
        helper.setOnServiceReadyListener(object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
            override fun onServiceReady(iCheckInsSyncService: CheckInsSyncService, iCheckInsSyncService1: ICheckInsSyncService) {
                // Each map is one filter. The workout filter needs type activity with subtype
                // workout. The workout_log filter sets no subtype, so it matches any subtype.
                val typesAndSubTypes: MutableList<HashMap<String, String>> = arrayListOf()

                val workoutParamsList = HashMap<String, String>()
                workoutParamsList["type"] = "activity"
                workoutParamsList["subtype"] = "workout"

                val strongerLogParamsList = HashMap<String, String>()
                strongerLogParamsList["type"] = "workout_log"

                typesAndSubTypes.add(workoutParamsList)
                typesAndSubTypes.add(strongerLogParamsList)
                iCheckInsSyncService.queryCheckInsByTypesAsynchronously(typesAndSubTypes, null, null, object :
                        CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                    override fun onQueryResults(queryResults: CheckInsCursor?) {
                        // With a null cursor, returnListener gets an empty list, and the service
                        // is still unbound.
                        queryResults?.run {
                            try {
                                for (i in 0 until count) {
                                    val dbCheckIns = queryResults.getObjectAtPosition(i)
                                    // Rows the cursor cannot turn into an object are skipped.
                                    if(dbCheckIns != null){
                                        val checkIn = CheckIn(dbCheckIns.primaryValues, dbCheckIns.secondaryValues)
                                        checkins.add(checkIn)
                                    }

                                }
                            } catch (e: Exception) {
                                Log.e(TAG,e)
                            } finally {
                                if (!isClosed()) close()
                                returnListener.getResult(checkins)
                            }

                        }


                        if (queryResults == null) returnListener.getResult(checkins)

                        // The service is unbound only after the query has answered, whether or not
                        // a cursor came back.
                        helper.unbindService()

                    }
                })
            }
        })
        helper.bindService()
    }
}
