/*
 * Downloads the user's program picture on an IO thread, closing the screen on success and showing
 * a failure text on error. downloadProgramFiles returns quietly, which counts as success, when
 * there is no program or URL, when the folder cannot be made, or when the response has no body or
 * is not successful. The body is written to a ".part" file and then renamed, so the final file
 * appears only after a full copy.
 */
package com.tellalio.android.argus.workoutplan

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workoutplan.common.Utils
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads the files of the user's plan program (its picture) into the plan files folder, then
 * closes. A failed download leaves the folder as it was, so the plan asks again next time.
 */
class ProgramDownloadActivity : AppCompatActivity() {

    /**
     * Disposed in onDestroy, so neither callback runs on a destroyed activity.
     */
    private var download: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_download)
        findViewById<ProgressBar>(R.id.programDownloadProgress).isIndeterminate = true
        download = Completable.fromAction { downloadProgramFiles() }
            .compose(SchedulersHelper.ioCompletable())
            .subscribe({ finish() }, { error ->
                Log.e("ProgramDownloadActivity", "Download failed", error)
                findViewById<TextView>(R.id.programDownloadText).setText(R.string.program_download_failed)
            })
    }

    private fun downloadProgramFiles() {
        val program = WorkoutPlansPreferences.getInstance().tpUserSettings.prog ?: return
        val url = ProgramImageHandler.createProgramPhotoUrl(program) ?: return
        val dir = Utils.getProgramFilesDir()
        if (!dir.isDirectory && !dir.mkdirs()) return
        val target = File(dir, ProgramImageHandler.getProgramFileName(program))
        Utils.getResponse(url).use { response ->
            val body = response.body ?: return
            // An unsuccessful answer ends the same way as a success, so the activity still closes.
            if (!response.isSuccessful) return
            val part = File(dir, target.name + ".part")
            try {
                FileOutputStream(part).use { output -> Utils.copyStream(body.byteStream(), output) }
                if (!part.renameTo(target)) throw IOException("Could not move program file into place")
            } catch (e: Throwable) {
                // Deletes the partial file on any failure, then rethrows so that the error branch
                // shows the failure text.
                part.delete()
                throw e
            }
        }
    }

    override fun onDestroy() {
        download?.dispose()
        super.onDestroy()
    }
}
