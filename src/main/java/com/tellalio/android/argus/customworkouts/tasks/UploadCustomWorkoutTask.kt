/*
 * Sends a locally stored custom workout to the backend as background work, either creating it
 * there or editing its existing backend copy. start queues a one-time request that needs a network
 * connection and holds the workout id and an edit flag. doWork loads the workout from the
 * repository, uploads a local photo first if there is one, then calls the create or edit API. A
 * null result at either step makes WorkManager retry the whole run. After a create, the server's
 * reply replaces the stored workout under the same local id.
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
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.api.CreateCustomWorkoutRequest
import com.tellalio.android.argus.customworkouts.api.EditCustomWorkoutRequest
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepository
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.hasLocalPhoto
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.uploadExercisePhoto
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

class UploadCustomWorkoutTask(context: Context, params: WorkerParameters) : Worker(context, params) {
  companion object {
    const val LOG_TAG = "UploadCustomWorkoutTask"
    const val CUSTOM_WORKOUT_ID = "custom_workout_id"
    const val ACTION_EDIT = "action_edit"

    /**
     * edit defaults to false, so callers that leave it out queue a create.
     */
    fun start(
      workoutId: Long,
      edit: Boolean = false
    ) {
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

      val data = Data.Builder()
        .putLong(CUSTOM_WORKOUT_ID, workoutId)
        .putBoolean(ACTION_EDIT, edit)
        .build()

      val oneTimeWorkRequest: WorkRequest = OneTimeWorkRequest.Builder(UploadCustomWorkoutTask::class.java)
        .setConstraints(constraints)
        .setInputData(data)
        .addTag(createTag(workoutId, edit))
        .build()
      WorkManager.getInstance()?.enqueue(oneTimeWorkRequest) //todo: investigate possible null here
    }

    /**
     * Builds the tag from the mode and the id; a create for id 42 gives create_workout_id:42.
     */
    private fun createTag(workoutId: Long, edit: Boolean) = if (edit) {
      "edit_workout_id"
    } else {
      "create_workout_id:"
    } + workoutId.toString()
  }

  private val repository: CustomWorkoutsRepository = CustomWorkoutsRepositoryImpl();
  /**
   * Read from the input data on each access; a missing flag means create mode.
   */
  private val editMode
    get() = inputData.getBoolean(ACTION_EDIT, false)
  
  override fun doWork(): Result {
    val workoutId = inputData.getLong(CUSTOM_WORKOUT_ID, -1)
    val workout = repository.getWorkoutById(workoutId)

    // Set on the loaded object before the null check, and the safe call keeps a missing workout
    // from throwing here.
    workout?.minCompatibleVersion = 1;

    if (workout == null) {
      Log.d(LOG_TAG, "Workout not found, probably deleted. Nothing we can do")
      // Returns success rather than retry, because running again cannot bring back a workout that
      // is absent from the repository.
      return Result.success()
    }

    // The photo goes up before the workout so that the create or edit request carries the remote
    // image URL. A null URL from the upload retries the run before any workout request is sent.
    if (hasLocalPhoto(workout.imageUrl)) {
      val imageRemoteUrl = uploadExercisePhoto(workout.workoutImageUrl!!)

      if (imageRemoteUrl == null) {
        return Result.retry();
      }

      // Stores the remote URL on the workout and in the repository before the API call.
      updateWorkoutImage(workout, imageRemoteUrl)
    }

    if (!editMode) {
      val response: WorkoutDetailsDataModel? = createCustomWorkout(workout)

      if (response == null) {
        return Result.retry(); // Error occur
      }

      // The reply is given the local id so that editWorkout saves it over the existing local
      // record.
      response.localId = workout.localId
      repository.editWorkout(response);
    } else {
      // In edit mode the stored workout is left as it is; only a null reply matters here.
      val response: WorkoutDetailsDataModel? = editCustomWorkout(workout)

      if (response == null) {
        return Result.retry(); // Error occur
      }
    }
    return Result.success()
  }

  /**
   * Updates existed workout in backend, if it has a positive backendId
   */
  private fun editCustomWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel? {
    // An unsynced workout, with backendId 0 or below, is returned as it is. doWork then sees a
    // non-null result and reports success without sending any request.
    if (workout.backendId <= 0) {
      Log.w(LOG_TAG, "Warning, trying to update workout not synced with backend yet!")
      return workout; // just do nothing, return old workout
    }

    val api = API.getInstance();
    return api.callRequest(EditCustomWorkoutRequest(workout))
  }

  /**
   * Creates new workout in backend.
   */
  private fun createCustomWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel? {
    // With no default session, userId is null and is passed to the request as null.
    val session: Session? = SessionController.getDefaultSession()
    val userId = session?.userId
    val api = API.getInstance();
    return api.callRequest(CreateCustomWorkoutRequest(workout, userId));
  }

  private fun updateWorkoutImage(
    workout: WorkoutDetailsDataModel,
    imageRemoteUrl: String
  ) {
    workout.workoutImageUrl = imageRemoteUrl
    repository.editWorkout(workout)
  }

}
