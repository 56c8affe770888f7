/*
 * Runs the music selection screen as a stand-alone activity and hands the chosen track names back
 * to its caller. startForResult passes the preselected names in the "tracks" extra and uses
 * request code 208. onCreate places a root-mode MusicSelectionFragment in the container. It turns
 * the fragment's selection callback into a RESULT_OK intent holding the list under SELECTED_MUSIC.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R

class MusicSelectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workoutplans_onboarding)
        // The !! throws if the activity starts without a "tracks" extra, so launch it through
        // startForResult or an intent built the same way.
        val preselectedEnabledTracks: List<String> = intent.getStringArrayListExtra("tracks")!!
        supportFragmentManager.beginTransaction().replace(
                R.id.activity_with_fragment_container,
                MusicSelectionFragment.newInstance(true, object: MusicSelectionFragment.Listener {
                    override fun onMusicSelected(audioSelected: List<String>) {
                        val intent = Intent().apply {
                            putStringArrayListExtra(SELECTED_MUSIC, ArrayList(audioSelected))
                        }
                        // The fragment calls this callback before it closes, so this result is set
                        // before the activity finishes.
                        setResult(Activity.RESULT_OK, intent)
                    }
                }, preselectedEnabledTracks))
                .commitAllowingStateLoss()
    }

    companion object {
        val SELECTED_MUSIC = "selectedMusic"
        val SELECT_MUSIC_CODE = 208

        fun startForResult(context: Activity, preselectedTracks: ArrayList<String>) {
            val intent = Intent(context, MusicSelectionActivity::class.java)
            intent.putExtra("tracks", preselectedTracks)
            context.startActivityForResult(intent, SELECT_MUSIC_CODE)
        }
    }
}
