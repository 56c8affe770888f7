/*
 * Deletes a custom workout on the backend in the background through WorkManager. start queues a
 * one-time request that waits for a network connection and carries the workout id as input data.
 * doWork later reads that id and sends the delete request, asking WorkManager to retry when the
 * API throws.
 */
package com.tellalio.android.argus.customworkouts.tasks

import android.content.Context
import androidx.work.WorkerParameters

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.customworkouts.api.DeleteCustomWorkoutRequest

class DeleteCustomWorkoutTask(context: Context, params: WorkerParameters) : Worker(context, params) {
  companion object {
    const val LOG_TAG = "UploadCustomWorkoutTask"
    const val CUSTOM_WORKOUT_ID = "custom_workout_id"

    fun start(
      workoutId: Long
    ) {
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

      val data = Data.Builder()
        .putLong(CUSTOM_WORKOUT_ID, workoutId)
        .build()

      val oneTimeWorkRequest: WorkRequest = OneTimeWorkRequest.Builder(DeleteCustomWorkoutTask::class.java)
        .setConstraints(constraints)
        .setInputData(data)
        .addTag("delete_workout_id:$workoutId")
        .build()
      WorkManager.getInstance()?.enqueue(oneTimeWorkRequest) //todo: investigate possible null here
    }
  }

  override fun doWork(): Result {
    // Reads the id that start put in; if the key is missing, -1 is used.
    val workoutId = inputData.getLong(CUSTOM_WORKOUT_ID, -1)

    val api = API.getInstance();
    try {
      api.callRequest(DeleteCustomWorkoutRequest(workoutId))
    } catch (e: APIException) {
      // A failed request throws; WorkManager retries this work later.
      return Result.retry()
    }

    // Any return from callRequest that does not throw counts as success.
    return Result.success()
  }
}
