/*
 * Opens a workout screen and hands it the data it needs. start() puts sensor flags, the activity
 * definition, the exercise list and the photo options into an Intent. onCreate copies the exercise
 * list and photo options into fields before calling super.onCreate, and getFragmentsDefinitions
 * turns those fields into the arguments of a single WorkoutFragment page. When WorkoutDetector
 * does not class the activity definition as a workout, no page is defined.
 */
package com.tellalio.android.argus.check_ins.gps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.gps.workout.WorkoutFragment
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter

/**
 * Container that displays input sensor data
 */
class ExercisesActivity : MotionProcessorActivity() {

    /**
     * Null when the Intent had no CUSTOM_PHOTO extra; the key is then also left out of the
     * fragment arguments.
     */
    private var customPhoto: String? = null

    override fun getFragmentsDefinitions(): List<BasicFragmentsViewPagerAdapter.FragmentDefinition>? {
        val sections = ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition>()
        // Any definition not classed as a workout yields an empty list, never null.
        if (WorkoutDetector.isWorkout(activityDefinition)) {
            val bundle = createArguments()
            bundle.putParcelableArrayList("exercises", exercises)
            if (customPhoto != null) {
                bundle.putString(CUSTOM_PHOTO, customPhoto)
            }
            bundle.putBoolean(IS_PROFILE_PHOTO_SCREEN, profilePhotoScreen)
            sections.add(BasicFragmentsViewPagerAdapter.FragmentDefinition("", WorkoutFragment::class.java, bundle))
        }
        return sections
    }

    private var exercises: ArrayList<LoggedExerciseAccess> = ArrayList()
    private var profilePhotoScreen: Boolean = true

    /**
     * The fields are read before super.onCreate, so anything the base class builds from
     * getFragmentsDefinitions during creation sees the Intent values rather than the defaults.
     */
    override fun onCreate(savedInstance: Bundle?) {
        // Throws if the activity is started without extras; start() always adds some.
        val bundle = intent.extras!!
        exercises = bundle.getParcelableArrayList("exercises") ?: ArrayList()
        // getBoolean gives false for a missing key, while start() defaults the flag to true.
        profilePhotoScreen = bundle.getBoolean(IS_PROFILE_PHOTO_SCREEN)
        customPhoto = bundle.getString(CUSTOM_PHOTO)
        super.onCreate(savedInstance)
        initStatusBarColor()
        bundle.clear()
    }

    private fun initStatusBarColor() {
        val statusBarColor = ContextCompat.getColor(this, R.color.exercises_status_bar_color)
        ColorUtils.setStatusBarColor(this, statusBarColor)
    }


    companion object {

        const val CUSTOM_PHOTO = "CUSTOM_PHOTO"
        const val IS_PROFILE_PHOTO_SCREEN = "IS_PROFILE_PHOTO_SCREEN"

        fun start(activity: Context,
                  activityDefinition: ActivityDefinition,
                  exercises: ArrayList<LoggedExerciseAccess>,
                  customPhoto: String? = null,
                  profilePhotoScreen: Boolean = true
        ) {
            val intent = Intent(activity, ExercisesActivity::class.java)
            // NEW_TASK allows starting from a non-Activity Context; CLEAR_TOP reuses an instance
            // already in the task and finishes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)

            intent.putExtra("GPS ENABLED", false)
            intent.putExtra("HEART RATE ENABLED", true)
            intent.putExtra("STEP COUNTER ENABLED", false)
            intent.putExtra("ACTIVITY DEFINITION", activityDefinition as Parcelable)
            intent.putExtra("exercises", exercises)
            if (customPhoto != null) {
                intent.putExtra(CUSTOM_PHOTO, customPhoto)
            }
            intent.putExtra(IS_PROFILE_PHOTO_SCREEN, profilePhotoScreen)
            activity.startActivity(intent)
        }
    }


}
