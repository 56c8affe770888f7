/*
 * Streams a looping video for one exercise. start() passes the exercise name as an extra, and
 * onCreate escapes that name into the path template to build the URL, shows a progress dialog and
 * hands the URI to the VideoView. The dialog is dismissed once playback is prepared or fails. It
 * is also kept in mProgressDialog, so onDestroy can close it if the activity ends first.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R

class ExerciseVideoActivity : AppCompatActivity() {
    private var mVideoView: VideoView? = null
    private var mProgressDialog: ProgressDialog? = null
    companion object {
        private const val videoPath = "http://static.video-host.example/fb_app_videos/fitness_video_v2.0/%s.mp4"

        fun start(context: Context, exerciseName: String){
            val intent = Intent(context, ExerciseVideoActivity::class.java)
            intent.putExtra("EXERCISE_NAME", exerciseName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_video)
        val progressDialog = ProgressDialog.show(this, getString(R.string.dialog_share_prepare_message),
                getString(R.string.loading), true)
        mProgressDialog = progressDialog

        val extras = intent.extras
        val exerciseName = if (extras != null) extras.getString("EXERCISE_NAME") else ""

        // Uri.encode escapes the name, so "Push Up" becomes "Push%20Up" in the file name.
        val url = String.format(videoPath, Uri.encode(exerciseName))

        //Specify the location of media file
        val uri = Uri.parse(url)
        //Setting URI, then starting the videoView once prepared
        mVideoView = findViewById(R.id.videoView)
        mVideoView!!.setVideoURI(uri)

        mVideoView!!.setOnPreparedListener { mvideoView ->
            mvideoView.isLooping = true
            mVideoView!!.start()
            progressDialog!!.dismiss()
        }
        // Returning false leaves the error unhandled, so VideoView's own error handling still runs
        // after the dialog closes.
        mVideoView!!.setOnErrorListener { _, _, _ ->
            progressDialog.dismiss()
            false
        }
    }

    override fun onDestroy() {
        mProgressDialog?.dismiss()
        mProgressDialog = null
        super.onDestroy()
    }

}
