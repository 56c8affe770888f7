/*
 * Declares the two sides of the workout screen. The presenter takes heart-rate readings,
 * break-timer choices, photos, weight updates and workout completion, and answers by calling the
 * view's show and set methods. View.NULL gives every view method an empty body, so a presenter can
 * hold it in place of a missing view and call it without null checks.
 */
package com.tellalio.android.argus.check_ins.gps.workout

import android.net.Uri
import android.os.RemoteException
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.sensor.IMotionMonitorService

/*
 * A contract between the workout view and its presenter
 */
interface WorkoutContract {

    interface View {
        //UI interface
        fun setPreloadedExercises(exercises: ArrayList<LoggedExerciseAccess>?)

        fun showHeartRate(heartRate: Int)

        fun showTimerDialog()

        /**
         * Takes only an on/off state; the text shown for the timer is set separately through
         * setTimerText.
         */
        fun setTimerActive(active: Boolean)

        fun setTimerText(text: String)

        fun showImage(uri: Uri)

        fun clearImage()

        fun setEditEnabled(editMode: Boolean)

        //NULL object pattern
        object NULL: WorkoutContract.View {
            override fun setPreloadedExercises(exercises: ArrayList<LoggedExerciseAccess>?) {}

            override fun showHeartRate(heartRate: Int) {}

            override fun showTimerDialog() {}

            override fun setTimerActive(active: Boolean) {}

            override fun setTimerText(text: String) {}

            override fun showImage(uri: Uri) {}

            override fun clearImage() {}

            override fun setEditEnabled(editMode: Boolean) {}

        }
    }

    interface Presenter : BasePresenter {

        /**
         * Update heart rate data
         */
        @Throws(RemoteException::class)
        fun updateHeartRateData(mMotionMonitorService: IMotionMonitorService)

        /**
         * Receives a single heart-rate value as an Int, whereas updateHeartRateData reads from the
         * IMotionMonitorService it is given and may throw RemoteException.
         */
        fun onHeartRateMeassured(hr: Int)

        /**
         * Update break timer data
         */
        fun onTimerBreakSelected(duration: Long)

        fun onBreakTimerToggled()

        fun onBreakTimerStopped()

        /**
         * Update image data
         */
        fun clearPhoto()

        /**
         * Keeps the photo of the workout; getPhoto returns it, or null before one is added.
         */
        fun onPhotoAdded(uri: Uri)

        /**
         * Update weight data
         */
        fun onWeightUpdateRequested(exercises: List<LoggedExerciseAccess>, mUnitsType: UnitsType): List<LoggedExerciseAccess>

        fun getPhoto(): Uri?
        fun toggleEdit()

        /**
         * The duration may be null.
         */
        fun onWorkoutCompleted(duration: Double?, exercises: List<LoggedExerciseAccess>)


        fun logExerciseUsages(exercises: List<LoggedExerciseAccess>)

        /**
         * The bundle parameter is nullable, so implementations must accept a call that carries no
         * social data.
         */
        fun setupSocialData(checkInSocialDataBundle: CheckInSocialDataBundle?)
    }

}
