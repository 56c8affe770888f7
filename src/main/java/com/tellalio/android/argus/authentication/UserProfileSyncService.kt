/*
 * Uploads a local UserProfile to the server as a WorkManager job and applies the server's copy
 * locally when the two differ. The companion start functions serialize the profile to JSON as work
 * input, cancel any job with the shared tag, and enqueue a network-constrained one-time request
 * either at once or after one minute. doWork parses the JSON, uploads it with the default session,
 * and hands a differing server profile to TestProfileRepositoryImpl on the main thread.
 */
package com.tellalio.android.argus.authentication

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tellalio.android.argus.settings.usersyncservice.ProfileUploader
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Arrays
import java.util.concurrent.TimeUnit

internal class UserProfileSyncService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    enum class Action { UPDATE }

        override fun doWork(): Result {
            val userJsonExtra = inputData.getString(USER_STRING)
                ?: return Result.failure()
            try {
                val user = gson.fromJson(userJsonExtra, UserProfile::class.java)
                return uploadUser(user)
            } catch (d: Exception) {
                Log.e(LOG_TAG, "failed to read input")
                return Result.failure()
            }
        }

        private fun uploadUser(user: UserProfile): Result {
            // No session means failure, not retry, so the job is dropped until a start call
            // enqueues a new one.
            val mSession: Session = SessionController.getDefaultSession() ?: return Result.failure()
            try {
                val serverUser = ProfileUploader.uploadUserProfileSynchronously(mSession, user)
                // Compared with equals, so the local update runs only when UserProfile reports the
                // two as unequal.
                if (user != serverUser) {
                    Log.d(LOG_TAG, "Server value is different than local, should update!")
                    updateUserInMainThread(serverUser)
                } else {
                    Log.d(LOG_TAG, "Server value is same as local, everything is fine")
                }

                return Result.success()
            } catch (t: Throwable) {
                Log.d(LOG_TAG, "Failed to upload user, lets retry! \nCause: ${t.message} \nStacktrace ${Arrays.toString(t.stackTrace)}")
                return Result.retry()
            }
        }

        /**
         * The main-thread work is only scheduled here and this returns at once, so doWork can
         * report success before the local update has run.
         */
        private fun updateUserInMainThread(serverUser: UserProfile) {
            val single = Completable.fromAction {
                Log.d(LOG_TAG, "Updating local user in main thread!")
                TestProfileRepositoryImpl.updateUser(serverUser, true, true)
                Log.d(LOG_TAG, "Updated user in main thread!")
            }.subscribeOn(AndroidSchedulers.mainThread())
            single.subscribe({ Log.d(LOG_TAG, "Finished updating user in main thread") }, logOnError)
        }

        companion object {

            private const val USER_STRING = "user_string"
            private val gson = Gson()
            private const val INITIAL_DELAY = 1L
            private const val INITIAL_DELAY_INSTANT = 0L //In minutes

            internal const val LOG_TAG = "UserProfileSyncService"

            const val INSTANT_TAG = "instant"

            private const val USER_JOB_TAG = "user_job"

            /**
             * When instant is true, the request skips the one-minute delay and also gets
             * INSTANT_TAG; both paths replace any job already queued.
             */
            internal fun start(profile: UserProfile, instant: Boolean) {
                if (instant) startInstant(profile)
                else start(profile)
            }

            internal fun startInstant(profile: UserProfile) {
                // Instant requests also carry USER_JOB_TAG, so this cancellation replaces any
                // queued sync: two start calls within a minute leave only the second profile to
                // upload.
                cancelAllRequests()

                val builder = createOneTimeInstantRequestBuilder(createConstraints(), createData(profile))
                WorkManager.getInstance(AppContextProvider.getContext()).enqueue(builder.build())
            }

            internal fun start(profile: UserProfile) {
                cancelAllRequests()

                val builder = createOneTimeRequestBuilder(createConstraints(), createData(profile), INITIAL_DELAY)
                WorkManager.getInstance(AppContextProvider.getContext()).enqueue(builder.build())
            }

            private fun createOneTimeRequestBuilder(constraints: Constraints, data: Data, initialDelay: Long): OneTimeWorkRequest.Builder {
                // Every request gets USER_JOB_TAG, which cancelAllRequests and listenForWork both
                // rely on.
                return OneTimeWorkRequest.Builder(UserProfileSyncService::class.java)
                        .setInitialDelay(initialDelay, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .addTag(USER_JOB_TAG)
            }

            private fun createOneTimeInstantRequestBuilder(constraints: Constraints, data: Data): OneTimeWorkRequest.Builder {
                return createOneTimeRequestBuilder(constraints, data, INITIAL_DELAY_INSTANT)
                        .addTag(INSTANT_TAG)
            }

            private fun createData(profile: UserProfile): Data {
                return Data.Builder()
                        .putString(USER_STRING, gson.toJson(profile))
                        .build()
            }

            private fun createConstraints(): Constraints {
                return Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
            }


            fun cancelAllRequests() {
                WorkManager.getInstance(AppContextProvider.getContext()).cancelAllWorkByTag(USER_JOB_TAG)
            }

            fun listenForWork(owner: LifecycleOwner, observer: Observer<List<WorkInfo>>) {
                // Observes every job with USER_JOB_TAG, instant or delayed, for as long as the
                // owner's lifecycle allows.
                WorkManager.getInstance(AppContextProvider.getContext()).getWorkInfosByTagLiveData(USER_JOB_TAG).observe(owner, observer)
            }
        }

}
