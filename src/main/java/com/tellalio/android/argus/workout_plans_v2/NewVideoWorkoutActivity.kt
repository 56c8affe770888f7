/*
 * Runs a full-screen video workout. start packs the workout and the chosen tracks into the launch
 * intent, and onCreate shows a VideoPlayerFragment built from them. The fragment's finished
 * callback either closes the screen or opens the completion screen. When that screen returns OK,
 * the held check-in gets any social data from the result and is handed to the sync service before
 * the activity finishes.
 */
package com.tellalio.android.argus.workout_plans_v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.check_ins.details.CompletionActivity
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerFragment
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionActivity

class NewVideoWorkoutActivity : AppCompatActivity() {

    companion object {
        /**
         * Tracks are copied into an ArrayList because setupMainFragment reads them back with
         * getStringArrayListExtra. NEW_TASK lets a non-activity context launch this screen.
         */
        fun start(context: Context, workout: VideoWorkout, selectedTracks: List<String>) {
            val intent = Intent(context, NewVideoWorkoutActivity::class.java)
            intent.putExtra("workout", workout)
            intent.putExtra("tracks", ArrayList(selectedTracks))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    lateinit var fragment: VideoPlayerFragment
    /**
     * Set only when a workout finishes with a check-in, and read when the completion result
     * arrives. It lives in memory only, so if it is null at that point nothing is synced and the
     * activity just finishes.
     */
    private var checkin: CheckIn? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, which is why the window is set up
        // first. The screen is kept on for the length of the workout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.activity_new_video_workout)
        // On recreation the fragment manager restores the player itself. setupMainFragment reuses
        // that copy instead of stacking a second one.
        setupMainFragment()
    }

    private fun setupMainFragment() {
        // Both extras must be present: a missing tracks list throws at the !! and a missing
        // workout fails the cast, so launch this screen through start.
        val workout: VideoWorkout = intent.getSerializableExtra("workout") as VideoWorkout
        val list: List<String> = intent.getStringArrayListExtra("tracks")!!.toList()
        val restored = supportFragmentManager.findFragmentById(com.karumi.dexter.R.id.container) as? VideoPlayerFragment
        fragment = restored ?: VideoPlayerFragment.newInstance(workout, list)
        val trans = supportFragmentManager.beginTransaction()
        // Assigned whether the fragment is new or restored, so the callback always reaches this
        // activity instance. A null check-in means there is nothing to record, and the screen
        // closes.
        fragment.workoutFinishedListener = (object : VideoPlayerFragment.WorkoutFinishedListener {
            override fun workoutFinished(checkin: CheckIn?) {
                if (checkin == null) {
                    finish()
                    return
                }
                this@NewVideoWorkoutActivity.checkin = checkin
                CompletionActivity.startActivityForResult(
                    this@NewVideoWorkoutActivity,
                    checkin,
                    false
                )
            }

        })
        // Only a newly built fragment is added. commitAllowingStateLoss lets the commit go through
        // even if state was already saved.
        if (restored == null)
            trans.replace(com.karumi.dexter.R.id.container, fragment).commitAllowingStateLoss()
    }

    /**
     * Once the fragment exists, back only pauses the player and does not close the activity.
     */
    override fun onBackPressed() {
        if (::fragment.isInitialized)
            fragment.onPause()
        else
            super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Music selection results are passed to the player only when they are OK and only after
        // the fragment exists.
        if (requestCode == MusicSelectionActivity.SELECT_MUSIC_CODE && resultCode == Activity.RESULT_OK) {
            if(::fragment.isInitialized) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }

        // Result of the completion screen started after the workout finished
         if (requestCode == 2214 && resultCode == Activity.RESULT_OK) {
            val bundle =
                data?.getParcelableExtra<CheckInSocialDataBundle>("CHECKIN_SOCIAL_DATA_KEY")
            // The local copy lets the smart cast work on the mutable field. The social bundle is
            // optional, and the check-in is inserted whether or not one came back.
            val checkin = checkin
            if (checkin != null) {
                bundle?.addCheckInSocialData(checkin)
                CheckinSyncServiceAPI.insertCheckin(this, checkin)
            }
            finish()
        }
        // Called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
