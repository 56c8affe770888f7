/*
 * Sends a locally stored custom exercise to the server as network-constrained WorkManager work,
 * either creating it or, in edit mode, editing it. start stores the exercise's remote id and the
 * mode flag in the work input. doWork loads the row by that id from the DAO and uploads a local
 * photo first if there is one. It then maps the row to the server model and calls the create or
 * edit request. After a create, the server's id is written back into the local row. An upload that
 * returns nothing, or a request that throws, ends in retry so WorkManager runs the work again.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker

import android.content.Context
import androidx.work.WorkerParameters

import android.annotation.SuppressLint

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.CreateExerciseRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.EditExerciseRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.utils.Log

class UploadCustomExerciseTask(context: Context, params: WorkerParameters) : Worker(context, params) {
    companion object {
        const val TAG = "UploadCustomExerciseTask"
        private const val EXERCISE_ID = "exercise"
        private const val MODE_EDIT = "mode_edit"

        /**
         * edit defaults to false, so callers that omit it create a new server exercise.
         */
        fun start(exerciseRemoteId: String, edit: Boolean = false) {
            val networkConstraint = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val inputData = Data.Builder()
                    .putString(EXERCISE_ID, exerciseRemoteId)
                    .putBoolean(MODE_EDIT, edit)
                    .build()

            val request = OneTimeWorkRequest.Builder(UploadCustomExerciseTask::class.java)
                    .setConstraints(networkConstraint)
                    .setInputData(inputData).build()

            WorkManager.getInstance()?.enqueue(request)
        }
    }

    private val dao = CustomDBExerciseDAO.Default()
    private val mapper = CustomExercisesMapper.Default()

    /**
     * Read from the work input on every access, so it always reflects the flag that was given to
     * start.
     */
    private val editMode: Boolean
        get() = inputData.getBoolean(MODE_EDIT, false)

    @SuppressLint("RestrictedApi")
    override fun doWork(): Result {
        // A missing id or a missing row ends with failure, not retry.
        val exerciseRemoteId = inputData.getString(EXERCISE_ID) ?: return Result.failure()
        var exercise = dao.selectByRemoteId(exerciseRemoteId) ?: return Result.failure()

        // The photo is uploaded before the exercise, so the request carries the remote image
        // address instead of the local one.
        if (hasLocalPhoto(exercise.imgUrl)) {
            // A null upload result retries the whole work before any exercise request is sent.
            val imageRemoteUrl = uploadExercisePhoto(exercise.imgUrl!!)
                    ?: return Result.retry()
            // Changes the same object that setupRequest maps next, so the new address is included
            // in the request.
            updateExercise(exercise, imageRemoteUrl)
        }

        val request = setupRequest(exercise)
        return try {
            val serverExercise = API.getInstance().callRequest(request)
            // Only a create receives a new id from the server; an edit already targets
            // exercise.id.
            if (!editMode) {
                updateServerId(exercise, serverExercise)
            }
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to upload exercise", e)
            Result.retry()
        }
    }

    private fun updateServerId(exercise: CustomDBExercise, serverExercise: CustomExercise) {
        exercise.id = serverExercise.id
        dao.update(exercise)
    }

    /**
     * userId is null when there is no default session. In edit mode the local row's id is also
     * passed as the exercise to change.
     */
    private fun setupRequest(exercise: CustomDBExercise): MappedResponseRequest<CustomExercise> {
        val session = SessionController.getDefaultSession()
        val userId = session?.getUserId()
        val serverExercise = mapper.unmap(exercise)

        return if (editMode) {
            EditExerciseRequest(serverExercise, userId, exercise.id)
        } else {
            CreateExerciseRequest(serverExercise, userId)
        }
    }

    /**
     * Stamps the image time with the current clock and saves the row before the exercise request
     * runs.
     */
    private fun updateExercise(exercise: CustomDBExercise, imageRemoteUrl: String) {
        exercise.imgUrl = imageRemoteUrl
        exercise.imageTimestamp = System.currentTimeMillis()
        dao.update(exercise)
    }
}
