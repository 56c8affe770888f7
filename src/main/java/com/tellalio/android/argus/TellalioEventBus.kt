/*
 * Broadcasts app events within the process through LocalBroadcastManager. Each event is an Intent
 * whose action is one of the string constants declared here. The @JvmStatic helpers mostly
 * delegate to one of two private sendIntent overloads, and receivers register for the same action
 * strings and read extras by the keys declared alongside them. Some helpers attach payloads: a
 * tech-support flag, a type and subtype, a serialized video workout with its selected tracks, or a
 * glucose meter id. The nested GoogleFit class adds enable and disable events through its
 * companion.
 */
package com.tellalio.android.argus

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.Serializable
import java.util.ArrayList

import kotlin.jvm.JvmStatic

object TellalioEventBus {
    private val LOG_TAG = TellalioEventBus::class.java.canonicalName
    /**
     * Receivers match on the string value of these actions, so changing a value changes which
     * receivers get the event.
     */
    const val CHECKIN_REFRESH_NEEDED = "checkin"
    const val CHECKINS_DELETED = "checkin"
    const val CHECKIN_LOAD_FINISHED = "checkinLoadFinished"
    const val EXERCISE_UPDATED = "exercise_updated"
    const val PREMIUM_SCREEN_REQUESTED = "premium_screen_requested"
    const val TRANSACTION_SENT = "transaction_send"
    const val WORKOUT_PLANS_REQUESTED = "workout_plans_requested"
    const val WORKOUT_HISTORY_REQUESTED = "workout_history_requested"
    const val DEFINED_ACTION_REQUESTED = "defined_action_requested"
    /**
     * Also serves as the extra key under which the three-argument sendIntent stores its boolean.
     */
    const val SHOW_TECH_SUPPORT = "SHOW_TECH_SUPPORT"
    const val CLOSE_WEBVIEW = "close_webview"
    const val CUSTOM_WORKOUTS_UPDATED = "custom_workouts_updated"
    const val USER_SIGNED_IN = "user_signed_in"
    const val MANUAL_MIGRATION_REQUESTD = "MANUAL_MIGRATION_REQUESTD"
    const val VIDEO_WORKOUT_REQUESTED = "video_workout_requested"
    /**
     * VIDEO_WORKOUT_DATA and SELECTED_TRACKS are extra keys carried on the VIDEO_WORKOUT_REQUESTED
     * intent, not actions of their own.
     */
    const val VIDEO_WORKOUT_DATA = "video_workout_data"
    const val VIDEO_WORKOUTS_CHOOSEN = "video_workouts_choosen"
    const val SELECTED_TRACKS = "selectedTracks"
    const val PREMIUM_PURCHASE_SUCCESS = "premium_purchase_success"
    const val PROFILE_UPDATED = "profileUpdated"

    // Blood glucose meter
    const val BLOOD_GLUCOSE_METER_CONNECTED = "blood_glucose_meter_connected"
    /**
     * Extra key for the meter id on both the connected and the paired intents.
     */
    const val BLOOD_GLUCOSE_METER_ID = "blood_glucose_meter_id"
    const val BLOOD_GLUCOSE_METER_PAIRED = "blood_glucose_meter_paired"

    // Settings
    const val SETTINGS_DOWNLOADED_EVENT = "settingsDownloadedEvent"

    // Custom Workout Plan
    const val WORKOUT_PLAN_ONBOARDING_REQUESTED = "WorkoutPlanOnboardingRequested"

    @JvmStatic
    fun settingsDownloaded(context: Context) {
        sendIntent(SETTINGS_DOWNLOADED_EVENT, context)
    }

    @JvmStatic
    fun checkinSyncRequired(context: Context) {
        sendIntent(CHECKIN_REFRESH_NEEDED, context)
    }

    @JvmStatic
    fun checkinsGotDeleted(context: Context) {
        sendIntent(CHECKINS_DELETED, context)
    }

    @JvmStatic
    fun initialCheckinLoadFinished(context: Context) {
        sendIntent(CHECKIN_LOAD_FINISHED, context)
    }

    /**
     * This is the main send path. The default Intent() is built fresh on each call, so a helper
     * may pass a prefilled intent and its extras are kept. The action is then set on that intent,
     * replacing any action it already had. A null context sends nothing and reports nothing.
     */
    private fun sendIntent(action: String, context: Context?, intent: Intent = Intent()) {
        if (context == null) {
            return
        }
        intent.action = action
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Always builds its own intent and adds the showTechSupport flag under SHOW_TECH_SUPPORT. Only
     * workoutHistoryRequested(context, showTechSupport) calls it.
     */
    private fun sendIntent(action: String, context: Context?, showTechSupport: Boolean) {
        if (context == null) {
            return
        }
        val intent = Intent()
        intent.action = action
        intent.putExtra(SHOW_TECH_SUPPORT, showTechSupport)
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(intent)
    }

    @JvmStatic
    fun transactionSend(applicationContext: Context) {
        sendIntent(TRANSACTION_SENT, applicationContext)
    }

    @JvmStatic
    fun exerciseUpdated(context: Context) {
        sendIntent(EXERCISE_UPDATED, context)
    }

    @JvmStatic
    fun premiumScreenRequested(context: Context) {
        sendIntent(PREMIUM_SCREEN_REQUESTED, context)
    }

    @JvmStatic
    fun workoutPlansRequested(context: Context) {
        sendIntent(WORKOUT_PLANS_REQUESTED, context)
    }

    @JvmStatic
    fun workoutHistoryRequested(context: Context) {
        sendIntent(WORKOUT_HISTORY_REQUESTED, context)
    }

    /**
     * Sends the same action as the one-argument version. That version adds no SHOW_TECH_SUPPORT
     * extra, so a receiver reading the flag with a default value gets that default.
     */
    @JvmStatic
    fun workoutHistoryRequested(context: Context, showTechSupport: Boolean) {
        sendIntent(WORKOUT_HISTORY_REQUESTED, context, showTechSupport)
    }

    /**
     * Builds and sends its intent directly rather than through sendIntent, so there is no null
     * check, though context is non-null by type. Type and subtype travel under the literal keys
     * "type" and "subtype".
     */
    @JvmStatic
    fun definedActivityScreenRequested(
        context: Context,
        type: String,
        subtype: String
    ) {
        val intent = Intent()
        intent.action = DEFINED_ACTION_REQUESTED
        intent.putExtra("type", type)
        intent.putExtra("subtype", subtype)
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(intent)
    }

    @JvmStatic
    fun closeWebView(context: Context) {
        sendIntent(CLOSE_WEBVIEW, context)
    }

    @JvmStatic
    fun customWorkoutsUpdated(context: Context) {
        sendIntent(CUSTOM_WORKOUTS_UPDATED, context)
    }

    @JvmStatic
    fun userSignedIn(context: Context) {
        sendIntent(USER_SIGNED_IN, context)
    }

    @JvmStatic
    fun manualMigrationRequested(context: Context) {
        sendIntent(MANUAL_MIGRATION_REQUESTD, context)
    }

    @JvmStatic
    fun premiumSuccessRequested(context: Context) {
        sendIntent(PREMIUM_PURCHASE_SUCCESS, context)
    }

    /**
     * videoWorkout goes in as a Serializable and selectedTracks as a string ArrayList, so
     * receivers must read them back with the matching extra getters.
     */
    @JvmStatic
    fun startVideoWorkout(
        context: Context,
        videoWorkout: Serializable,
        selectedTracks: ArrayList<String>
    ) {
        val intent = Intent().apply {
            putExtra(VIDEO_WORKOUT_DATA, videoWorkout)
            putExtra(SELECTED_TRACKS, selectedTracks)
        }
        sendIntent(VIDEO_WORKOUT_REQUESTED, context, intent)
    }

    @JvmStatic
    fun videoWorkoutPlansChoosen(context: Context) {
        sendIntent(VIDEO_WORKOUTS_CHOOSEN, context)
    }

    @JvmStatic
    fun glucoseMeterConnected(context: Context, meterId: String) {
        sendIntent(
            BLOOD_GLUCOSE_METER_CONNECTED,
            context,
            Intent().apply { putExtra(BLOOD_GLUCOSE_METER_ID, meterId) })
    }

    @JvmStatic
    fun glucoseMeterPaired(context: Context, meterId: String) {
        sendIntent(
            BLOOD_GLUCOSE_METER_PAIRED,
            context,
            Intent().apply { putExtra(BLOOD_GLUCOSE_METER_ID, meterId) })
    }

    class GoogleFit {
        companion object {
            const val GOOGLE_FIT_ENABLED = "GOOGLE_FIT_ENABLED"
            const val GOOGLE_FIT_DISABLED = "GOOGLE_FIT_DISABLED"
            fun enabled(context: Context) {
                sendIntent(GOOGLE_FIT_ENABLED, context)
            }

            fun disabled(context: Context) {
                sendIntent(GOOGLE_FIT_DISABLED, context)
            }
        }
    }
}
