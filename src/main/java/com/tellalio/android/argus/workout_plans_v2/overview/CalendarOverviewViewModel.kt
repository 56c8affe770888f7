/*
 * Builds the data for the workout plan calendar by fetching a user's schedule through the
 * repository, then binding to the check-ins sync service to match recorded check-ins against the
 * scheduled items. init stores the schedule id, creates the repository and starts loadSchedule.
 * getUserScheduleLiveData has to be called before init, because it only creates the LiveData while
 * scheduleId is still unset. The result is a day-keyed map of schedule items plus today's steps
 * check-in, posted to userSchedule, alongside the share of completed items in completedPercentage
 * and a loading flag in isLoading.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2Repository
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation
import java.util.Date

internal class CalendarOverviewViewModel(
    application: Application
) : DisposableViewModel(application) {

    private lateinit var repository: WorkoutPlanV2Repository

    /**
     * Keys are day numbers; values mix schedule items and steps CheckIn objects, hence List<Any>.
     */
    private lateinit var userSchedule: MutableLiveData<Map<Int, List<Any>>>

    lateinit var scheduleId: String

    /**
     * Becomes true only after loadSchedule has been started, so callers can tell whether init
     * already ran.
     */
    var initialized = false

    fun init(scheduleId: String) {
        this.scheduleId = scheduleId

        repository = WorkoutPlanV2RepositoryImplementation()
        loadSchedule()

        initialized = true
    }

    fun getUserScheduleLiveData(): LiveData<Map<Int, List<Any>>> {
        if (!::scheduleId.isInitialized) {
            userSchedule = MutableLiveData()
        }

        return userSchedule
    }

    var completedPercentage: MutableLiveData<Float> = MutableLiveData()

    var isLoading: MutableLiveData<Boolean> = MutableLiveData()

    fun loadSchedule() {
        // The success path clears this flag later, inside the check-ins callback; the error path
        // clears it right away.
        isLoading.value = true
        disposeOnDetach(
            repository.getUserSchedule(scheduleId).subscribe({
                filterWithTodayCheckins(it)
            }, {
                Log.e("TAG", "{${it}.message}")
                isLoading.postValue(false)
            })
        )
    }

    /**
     * Binds to the sync service, reads check-ins of three kinds, and marks a schedule item
     * completed when a matching check-in exists.
     */
    private fun filterWithTodayCheckins(
        schedule: WorkoutPlanScheduleJson
    ) {
        val sync = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
        // The listener is registered before bindService at the end of this method, so it is
        // already in place when the service connects.
        sync.setOnServiceReadyListener { service, _ ->
            // Query by type
            val queryList: MutableList<HashMap<String, String?>> = ArrayList()
            var queryType = HashMap<String, String?>()
            queryType["type"] = "activity"
            queryType["subtype"] = "workout"
            queryList.add(queryType)
            queryType = HashMap()
            queryType["type"] = "workout_log"
            queryList.add(queryType)
            queryType = HashMap()
            queryType["type"] = "steps"
            queryList.add(queryType)
            // The three type filters are passed together, with null for the other two arguments.
            service.queryCheckInsByTypesAsynchronously(queryList, null, null, object: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor?> {
                override fun onQueryResults(cursor: CheckInsCursor?) {
                    val checkins = arrayListOf<CheckIn>()
                    // The current time is turned into a day count, the same unit each check-in's
                    // countTimestampInDays is compared against.
                    val today = CaloriesManager.countTimeStampInDays(Date().time, null)
                    // Only one steps check-in for today is kept, the first the cursor yields;
                    // steps check-ins from other days are dropped.
                    var isLoggedStepsAddedToDay = false
                    if (cursor != null) {
                        val cursorCheckIns = cursor.readCheckIns()
                        // Read errors are printed and the check-ins gathered so far are still
                        // used; the cursor is closed either way.
                        try {
                            cursorCheckIns.forEach { checkIn ->
                                if (checkIn.type == "steps") {
                                    if (checkIn.countTimestampInDays() == today && !isLoggedStepsAddedToDay) {
                                        checkins.add(CheckIn(checkIn.primaryValues, checkIn.secondaryValues))
                                        isLoggedStepsAddedToDay = true
                                    }
                                } else {
                                    checkins.add(CheckIn(checkIn.primaryValues, checkIn.secondaryValues))
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        } finally {
                            if (!cursor.isClosed) {
                                cursor.close()
                            }
                        }
                    }

                    val scheduleMap = mutableMapOf<Int, MutableList<Any>>()

                    //count completed schedule
                    var scheduleItemsCount = 0
                    // A set, so an id completed by several check-ins, or shared by several
                    // schedule items, counts only once.
                    val completedIds = LinkedHashSet<String>()

                    // A missing schedule timestamp becomes 0, so every matching check-in then
                    // counts.
                    val timeStamp: Long = schedule.timestamp ?: 0
                    schedule.schedule.forEach { (key, value) ->
                        scheduleItemsCount++
                        var items = scheduleMap[key.toInt()]

                        if (items == null) {
                            items = mutableListOf()
                        }

                        checkins.forEach {
                            // Workout logs match on workout_uuid and steps on their own id. Other
                            // check-ins match on workout_id, falling back to id and then to an
                            // empty string.
                            val itemId = when (it.type) {
                                "workout_log" -> {
                                    it.getPropertyAsString("workout_uuid")
                                }
                                "steps" -> {
                                    it.id ?: ""
                                }
                                else -> {
                                    it.getPropertyAsString("workout_id") ?: it.id ?: ""
                                }
                            }
                            if (itemId == value.id) {
                                // Check-ins older than the schedule timestamp don't complete an
                                // item.
                                if (it.timeStamp >= timeStamp) {
                                    value.setCompleted(true)
                                    completedIds.add(itemId)
                                }
                            }
                        }

                        items.add(value)
                        scheduleMap[key.toInt()] = items
                    }

                    // Example: 8 schedule entries and 2 distinct completed ids post 0.25. An empty
                    // schedule posts 0 instead of dividing by zero.
                    if (scheduleItemsCount > 0) {
                        completedPercentage.postValue(completedIds.size.toFloat() / scheduleItemsCount.toFloat())
                    } else {
                        completedPercentage.postValue(0F)
                    }

                    //add today steps logged
                    var todayList: MutableList<Any> = scheduleMap[today.toInt()] ?: ArrayList()

                    // Today's steps check-in, at most one, is appended after today's schedule
                    // items.
                    checkins.forEach { checkin ->
                        if (checkin.type == "steps") {
                            todayList.add(checkin)
                        }
                    }
                    // An existing list for today was changed in place; the put matters only when a
                    // new list was created and received steps.
                    if (todayList.size > 0) {
                        scheduleMap[today.toInt()] = todayList
                    }

                    isLoading.value = false
                    // toSortedMap orders the days ascending by key.
                    userSchedule.postValue(scheduleMap.toSortedMap())
                    // The service is unbound once results are posted; since each call creates a
                    // new helper, each loadSchedule binds afresh.
                    sync.unbindService()
                }

            })
        }
        sync.bindService()
    }

}
