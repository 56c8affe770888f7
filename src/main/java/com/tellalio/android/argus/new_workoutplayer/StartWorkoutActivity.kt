/*
 * Shows a get-ready screen for one daily workout, and from it starts the workout player. The
 * static start() packs an equipment list and the workout into intent extras, and onCreate reads
 * them back in setupData. The get-ready fragment's listener routes its actions to this activity:
 * music selection swaps in a second fragment and writes the chosen audio back onto the get-ready
 * fragment, and starting a workout hands the video workout and that audio to the event bus, logs
 * an event and closes the activity.
 */
package com.tellalio.android.argus.new_workoutplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import com.tellalio.android.argus.workoutplans.onboardings.GetReadyFragment
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionFragment

import java.io.Serializable

class StartWorkoutActivity : ToolbarActivity() {

    private var workout: DailyWorkout? = null
    lateinit var fragment: GetReadyFragment

    companion object {
        private const val EQUIPMENT = "equipment"
        private const val WORKOUT = "workout"

        /**
         * Both extras are stored as Serializable, and equipment defaults to an empty list when the
         * caller passes none.
         */
        fun start(context: Context, equipment: ArrayList<String> = arrayListOf(), workout: DailyWorkout) {
            context.startActivity(Intent(context, StartWorkoutActivity::class.java).apply {
                putExtra(EQUIPMENT, equipment as Serializable)
                putExtra(WORKOUT, workout as Serializable)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_workout_player)
        setupData()
    }

    private fun setupData() {
        val equipment = intent.getStringArrayListExtra(EQUIPMENT)
        if (intent.getSerializableExtra(WORKOUT) != null) {
            workout = intent.getSerializableExtra(WORKOUT) as DailyWorkout
        }

        // The music screen returns its choice through this callback into the get-ready fragment's
        // selectedAudio, which is also passed to the music screen as its initial selection. It
        // relies on fragment having been assigned when the get-ready screen was built.
        val listener = object : MusicSelectionFragment.Listener {
            override fun onMusicSelected(audioSelected: List<String>) {
                fragment.selectedAudio = audioSelected
            }
        }

        // Without a workout extra nothing is placed in the container and fragment is never
        // assigned.
        this.workout?.let {
            val getReadyListener = object : GetReadyFragment.GetReadyFragmentListener {
                override fun onNext() {

                }

                override fun onSelectMusic() {
                    // Added to the back stack, so Back returns to the get-ready screen with its
                    // state intact.
                    changeFragment(MusicSelectionFragment.newInstance(false, listener, fragment.selectedAudio), true, "MusicSelectionFragment")
                }

                override fun onStartWorkout(videoWorkout: VideoWorkout) {
                    // The selected audio is copied into a new ArrayList for the player.
                    TellalioEventBus.startVideoWorkout(this@StartWorkoutActivity, videoWorkout, ArrayList(fragment.selectedAudio))
                    var logger = CleverTapEventsLogger()
                    // A workout type of "plan" is logged as "Workout Plan" and any other type is
                    // logged unchanged, so "plan" gives "Workout Plan" and "custom" gives
                    // "custom".
                    logger.logWorkoutStartEvent("Workout - Start", if(it.workoutType() == "plan") "Workout Plan" else it.workoutType(),
                        it.workoutCategory(),"",it.workoutName())
                    finish()
                }

                override fun onBackPressed() {
                    finish()
                }
            }

            fragment = GetReadyFragment.newInstance(getReadyListener, false, equipment, it)

            // Replaced without a back stack entry, so the get-ready screen is the root and Back
            // leaves the activity.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        }
    }

    /**
     * Only enter and exit animations are set, so popping the back stack uses no custom animation.
     * fragmentName labels the back stack entry only when addToBackStack is true.
     */
    public fun changeFragment(fragment: Fragment, addToBackStack : Boolean, fragmentName : String) {
        var transaction = supportFragmentManager
            .beginTransaction()
        transaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left
        )
        transaction.replace(R.id.container, fragment)

        if (addToBackStack) {
            transaction.addToBackStack(fragmentName)
        }
        transaction.commitAllowingStateLoss();
    }

}
