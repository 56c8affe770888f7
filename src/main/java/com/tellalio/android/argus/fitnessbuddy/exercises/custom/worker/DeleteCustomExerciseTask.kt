/*
 * Deletes a custom exercise on the server as WorkManager background work that waits for a
 * connected network. start packs the exercise id into the work input and enqueues a one-time
 * request. doWork later reads that id back and sends the delete request with the default session.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker

import android.content.Context
import androidx.work.WorkerParameters

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.DeleteCustomExerciseRequest
import com.tellalio.android.argus.utils.Log

class DeleteCustomExerciseTask(context: Context, params: WorkerParameters) : Worker(context, params) {
    companion object {
        val TAG = "DeleteCustomExerciseTask"
        val EXERCISE_ID = "exercise"

        /**
         * Pass a nonzero id, because doWork treats 0 as missing.
         */
        fun start(exerciseId: Long) {
            val networkConstraint = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val inputData = Data.Builder()
                    .putLong(EXERCISE_ID, exerciseId)
                    .build()

            val request = OneTimeWorkRequest.Builder(DeleteCustomExerciseTask::class.java)
                    .setConstraints(networkConstraint)
                    .setInputData(inputData).build()

            WorkManager.getInstance()?.enqueue(request)
        }
    }

    override fun doWork(): Result {
        val exerciseId = inputData.getLong(EXERCISE_ID, 0)
        // getLong returns the default 0 when the key is absent, so 0 acts as the missing-id marker
        // and ends in failure rather than retry.
        if (exerciseId == 0.toLong()) {
            Log.e(TAG, "Missing exercise id!")
            return Result.failure()
        }
        // The response is not inspected: success is returned whenever callRequest returns. If no
        // default session exists, the not-null assertion throws before any request is sent.
        API.getInstance()
                .callRequest(DeleteCustomExerciseRequest(exerciseId, SessionController.getDefaultSession()!!))

        return Result.success()
    }
}
