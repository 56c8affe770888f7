/*
 * Turns the user profile into four display rows for the calendar settings screen, and starts
 * profile updates and schedule generation in the background. Call init first: it creates the
 * shared CompositeDisposable and registers this object as the retriever's listener. getSettingList
 * must run before any retrieval completes, because onRetrieved posts to the lateinit settingList.
 * reload asks the retriever for the profile, and the result comes back through onRetrieved.
 * cleanup disposes every subscription collected here.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileManager
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workoutplans.WorkoutImplementationProvider

import io.reactivex.disposables.CompositeDisposable

class CalendarSettingViewModel : ViewModel(), UserProfileRetriever.UserRetrieveListener{
    private val retriever = UserProfileRetriever()
    private val profileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    private lateinit var settingList : MutableLiveData<List<WorkoutSetting>>
    lateinit var disposables : CompositeDisposable

    /**
     * Always posts four rows in the order Goal, Frequency, Workout Duration, Plan Duration. A null
     * profile or null field becomes "" or 0, which the formatters turn into a default or empty
     * text. postValue allows this callback to run off the main thread.
     */
    override fun onRetrieved(userProfile: UserProfile?) {
        val list = mutableListOf<WorkoutSetting>()
        val goal = formatGoal(userProfile?.fitnessGoal ?: "")
        list.add(WorkoutSetting("Goal", goal))
        val frequency = formatFrequency(userProfile?.workoutFrequency ?: "")
        list.add(WorkoutSetting("Workout Frequency", frequency))
        val workoutDuration = formatWorkoutDuration(userProfile?.planDuration ?: 0)
        list.add(WorkoutSetting("Workout Duration", workoutDuration))
        val planDuration  = formatPlanDuration(userProfile?.workoutPlanWeeks ?: 0)
        list.add(WorkoutSetting("Plan Duration", planDuration))
        settingList.postValue(list)
    }

    fun getSettingList(): LiveData<List<WorkoutSetting>> {
        if (!::settingList.isInitialized) {
            settingList = MutableLiveData()
        }

        return settingList
    }

    /**
     * Any unrecognised or empty goal falls back to "Lose Weight".
     */
    private fun formatGoal(goal : String): String {
        when(goal) {
            "generalFitness" -> return "Get Active"
            "loseWeight" -> return "Lose Weight"
            "buildMuscle" -> return "Build Muscle"
            else -> return "Lose Weight"
        }
    }

    /**
     * "4+_times_week" is shown as "4 times/week", and anything unrecognised is shown as "2
     * times/week".
     */
    private fun formatFrequency(frequency : String): String {
        when(frequency) {
            "2_times_week" -> return "2 times/week"
            "3_times_week" -> return "3 times/week"
            "4+_times_week" -> return "4 times/week"
            "5_times_week" -> return "5 times/week"
            else -> return "2 times/week"
        }
    }

    private fun formatPlanDuration(planDuration : Int): String {
        if (planDuration > 0)
            return "$planDuration weeks"
        else
            return ""
    }

    /**
     * Divides by 60 with integer division, so 1830 gives "30 mins" and 59 gives "0 mins". Zero or
     * negative values give empty text.
     */
    private fun formatWorkoutDuration(duration : Int): String {
        if (duration > 0) {
            val minutes = duration / 60
            return "$minutes mins"
        }
        else
            return ""
    }

    fun init() {
        disposables = CompositeDisposable()
        retriever.setRetrieveListener(this)
    }

    fun reload() {
        disposables.add(retriever.retrieveFromProfileRepository())
    }

    /**
     * Loads the user on the IO scheduler, sets workoutPlanType to "regular", saves through
     * TestProfileRepositoryImpl and then calls onChanged. On error the failure is only logged and
     * onChanged is not called.
     */
    fun changeToOldPlans(onChanged: () -> Unit) {
        disposables.add(profileRepository.getUser().ioSingle().subscribe({
            it.workoutPlanType = "regular"
            TestProfileRepositoryImpl.updateUser(it)
            onChanged()
        }, logOnError))
    }

    /**
     * Once the user loads, it asks the plan service to generate a schedule. If the service is
     * null, nothing happens. The inner subscription is also added to disposables, so cleanup
     * cancels both.
     */
    fun createSchedule() {
        val u = profileRepository.user.ioSingle().subscribe({
            WorkoutImplementationProvider.getWorkoutPlanService()?.generateUserPlanSchedule(it)?.subscribe({}, logOnError)?.let { it1 -> disposables.add(it1) }
        }, logOnError)
        disposables.add(u)
    }

    /**
     * Each call makes a new subscription and a new LiveData. Emissions with no schedule id are
     * ignored. Otherwise the id string is parsed to Long, the profile is stored as the logged
     * user, and the value is set. Assigning value directly requires the stream to emit on the main
     * thread.
     */
    fun observeUserPlanScheduleIdChanges(): LiveData<Long> {
        val liveData = MutableLiveData<Long>()
        val d = TestProfileRepositoryImpl.userProfileChanges().subscribe({
            if (it != null) {
                val userPlanScheduleId = it?.workoutPlanScheduleId
                if (userPlanScheduleId != null) {
                    val planScheduleId = java.lang.Long.parseLong(userPlanScheduleId)
                    UserProfileManager.setLoggedUserProfile(it)
                    liveData.value = planScheduleId
                }
            }
        }, logOnError)
        disposables.add(d)
        return liveData
    }

    /**
     * After dispose, the composite disposes anything added later. init must run again before
     * reload or the other methods can do work.
     */
    fun cleanup() {
        disposables.dispose()
    }
}
