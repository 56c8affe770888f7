/*
 * Connects the app to Google Fit and writes fitness readings and workouts into it. Enabling has
 * two stages: device permissions through PermissionsHandler, then Google account consent for
 * FITNESS_OPTIONS. Only when both hold is the preference flag set and CONNECTED emitted. Disabling
 * clears the flag after Fit's config client succeeds. Single readings go to the history client,
 * while workouts go to the sessions client inside a Session that ends at storing time and starts
 * duration seconds earlier. Each write builds its DataSet through a DataTypeIntegrator subclass
 * that fixes the data type, field and timestamp, and insert results are only logged.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.preferences.GoogleFitPreferences
import com.tellalio.android.argus.preferences.GoogleFitPreferencesResolver
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.google.android.gms.tasks.Task

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The primary constructor takes every collaborator explicitly. The default context comes from
 * AppContextProvider and serves every Fit client, data source and event bus call except the config
 * client in disableIntegration.
 */
class GoogleFitServiceImpl(private val preferences: GoogleFitPreferences, private val googleFitExerciseMapper: GoogleFitExerciseMapper, private val context: Context = AppContextProvider.getContext()) : GoogleFitService {
    @JvmOverloads constructor(preferences: GoogleFitPreferences = GoogleFitPreferencesResolver().resolveForApp()) : this(preferences, GoogleFitExerciseMapperImpl())

    companion object {
        // This device-level preset is checked in isIntegrationEnabled and requested first in
        // enableIntegration, before any Google account consent.
        private val PERMISSIONS = Permissions.Preset.FIT_DATA

        // Declared before FITNESS_OPTIONS because companion properties initialise in declaration
        // order and createFitnessOptions reads this list; swapping the two would hand it an unset
        // value.
        val INTEGRATED_TYPES = mutableListOf<DataType>().let {
            it += DataType.TYPE_HEART_RATE_BPM
            it += DataType.TYPE_CALORIES_EXPENDED
            it += DataType.AGGREGATE_HEART_RATE_SUMMARY
            it += DataType.TYPE_WEIGHT
            it += DataType.TYPE_WORKOUT_EXERCISE
            it += DataType.TYPE_CYCLING_WHEEL_RPM
            it += DataType.AGGREGATE_ACTIVITY_SUMMARY
            it += DataType.TYPE_STEP_COUNT_CUMULATIVE
            it.toList()
        }

        // The same options are used both to request account consent and to test it with
        // GoogleSignIn.hasPermissions, so adding a type here makes existing users fail the check
        // until they grant it.
        val FITNESS_OPTIONS = createFitnessOptions()
        @JvmStatic
        val LOG_TAG = "GoogleFitServiceImpl"
        // Request code passed to GoogleSignIn.requestPermissions; the consent result comes back to
        // the caller's onActivityResult under this code.
        val GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION = 1

        private fun createFitnessOptions(): FitnessOptions {
            val builder = FitnessOptions.builder()

            // Requests both read and write access for each of the eight integrated types.
            INTEGRATED_TYPES.forEach {
                builder.addDataType(it, FitnessOptions.ACCESS_WRITE)
                builder.addDataType(it, FitnessOptions.ACCESS_READ)
            }

            return builder.build()
        }
    }

    /**
     * Nothing runs until subscription, and each subscriber starts its own permission flow. Device
     * permissions come first; on denial AUTHORIZATION_FAILURE is emitted, and on grant the success
     * callback checks account consent.
     */
    override fun enableIntegration(activity: Activity): Observable<GoogleFitConnectionEvent> {
        return Observable.create<GoogleFitConnectionEvent> { emitter ->
            val onSuccess = createIntegrationSuccessCallback(activity, emitter)
            val onFailure = createOnFailure(emitter)
            tryToObtainPermissions(PermissionsHandler.withContextOf(activity), onSuccess,
                    onFailure)
        }
    }

    /**
     * Same flow as the Activity overload, but the permission handler and any consent screen are
     * tied to the fragment.
     */
    override fun enableIntegration(fragment: Fragment): Observable<GoogleFitConnectionEvent> {
        return Observable.create<GoogleFitConnectionEvent> {  emitter ->
            val onSuccess = createIntegrationSuccessCallback(fragment, emitter)
            val onFailure = createOnFailure(emitter)
            tryToObtainPermissions(PermissionsHandler.withContextOf(fragment), onSuccess, onFailure)
        }
    }

    /**
     * With no signed-in account it errors at once and leaves the flag untouched. Otherwise the
     * flag is cleared and the disabled event posted only after Fit confirms, just before
     * onComplete.
     */
    override fun disableIntegration(context: Context): Completable {
        return Completable.create { emitter ->
            val account = getSignInAccount()
            Log.d(LOG_TAG, "Disabling integration...")

            if (account != null) {
                Fitness.getConfigClient(context, account)
                        .disableFit()
                        .addOnSuccessListener {
                            onGoogleFitDisconnected()
                            emitter.onComplete()
                        }
                        .addOnFailureListener { exception -> emitter.onError(exception) }
                        .addOnCanceledListener { emitter.onError(RuntimeException("Google Fit disconnection canceled")) }
            } else {
                emitter.onError(RuntimeException("Not signed in!"))
            }
        }
    }

    /**
     * All four conditions must hold: an account, the stored flag, account consent for every
     * FITNESS_OPTIONS type, and device permissions. Each is evaluated even if an earlier one
     * fails, so the log line shows all four; for example, a set flag with revoked device
     * permissions still yields false.
     */
    override fun isIntegrationEnabled(): Boolean {
        val account = getSignInAccount()
        val signInAccountNotNull = account != null
        val googleFitIntegrationEnabled = preferences.isGoogleFitIntegrationEnabled
        val hasPermissions = checkHasGoogleSignInPermissions(account)
        val hasDevicePermissions = checkHasDevicePermissions()

        val integrationEnabled = signInAccountNotNull && googleFitIntegrationEnabled
                && hasPermissions && hasDevicePermissions
        Log.d(LOG_TAG, "is integration enabled=$integrationEnabled " +
                " data: signInAccountNotNull=$signInAccountNotNull" +
                " googleFitIntegrationEnabled=$googleFitIntegrationEnabled" +
                " hasPermissions=$hasPermissions" +
                " hasDevicePermissions=$hasDevicePermissions")
        return integrationEnabled
    }

    private fun checkHasDevicePermissions(): Boolean {
        return PermissionsHandler.hasPermissionsAlready(PERMISSIONS, context)
    }

    private fun tryToObtainPermissions(onContextOf: PermissionsHandler, onSuccess: IfGrantedThen,
                                       onFailure: IfNotGrantedThen) {
        // Which callback runs, and when, is decided by PermissionsHandler, with behavingAsUsual()
        // supplying the request behaviour.
        onContextOf.tryToObtain(PERMISSIONS, PERMISSIONS.behavingAsUsual(), onSuccess, onFailure)
    }

    /**
     * Emits AUTHORIZATION_FAILURE as a normal event, not an error, and does not end the stream.
     */
    private fun createOnFailure(emitter: ObservableEmitter<GoogleFitConnectionEvent>): IfNotGrantedThen {
        return object : IfNotGrantedThen {
            override fun run() {
                Log.d(LOG_TAG, "IfNotGranted")
                emitter.onNext(GoogleFitConnectionEvent.AUTHORIZATION_FAILURE)
            }
        }
    }

    /**
     * Runs once device permissions are granted. If the account lacks consent, the consent flow is
     * launched and this emitter gets nothing from this path; CONNECTED is emitted only when
     * consent already exists.
     */
    private fun createIntegrationSuccessCallback(activity: Activity, emitter: ObservableEmitter<GoogleFitConnectionEvent>): IfGrantedThen {
        return object : IfGrantedThen {
            override fun run() {
                val checkHasPermissions = checkHasGoogleSignInPermissions(getSignInAccount())
                Log.d(LOG_TAG, "IfGrantedThen checkHasPermissions=$checkHasPermissions")
                if (!checkHasPermissions) requestPermissions(activity)
                else onGoogleFitConnected(emitter)
            }
        }
    }

    /**
     * Fragment twin of the Activity callback; the consent flow is launched from the fragment.
     */
    private fun createIntegrationSuccessCallback(fragment: Fragment, emitter: ObservableEmitter<GoogleFitConnectionEvent>): IfGrantedThen {
        return object : IfGrantedThen {
            override fun run() {
                val checkHasPermissions = checkHasGoogleSignInPermissions(getSignInAccount())
                Log.d(LOG_TAG, "IfGrantedThen checkHasPermissions=$checkHasPermissions")
                if (!checkHasPermissions) requestPermissions(fragment)
                else onGoogleFitConnected(emitter)
            }
        }
    }

    private fun requestPermissions(activity: Activity) {
        Log.d(LOG_TAG, "Requesting permissions")
        // Uses the last signed-in account and GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION as the request
        // code.
        GoogleSignIn.requestPermissions(activity, GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION, getSignInAccount(), FITNESS_OPTIONS)
    }

    private fun requestPermissions(fragment: Fragment) {
        Log.d(LOG_TAG, "Requesting permissions")
        GoogleSignIn.requestPermissions(fragment, GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION, getSignInAccount(), FITNESS_OPTIONS)
    }

    private fun onGoogleFitConnected(emitter: ObservableEmitter<GoogleFitConnectionEvent>) {
        // The flag is written before CONNECTED is emitted, so a subscriber that calls
        // isIntegrationEnabled on the event already sees it set; the app-wide event is posted
        // last.
        preferences.setGoogleFitIntegrationEnabled(true)
        Log.d(LOG_TAG, "Google Fit connected")
        emitter.onNext(GoogleFitConnectionEvent.CONNECTED)
        TellalioEventBus.GoogleFit.enabled(context)
    }

    /**
     * Called only from disableIntegration's success listener. Clearing the flag makes
     * isIntegrationEnabled false even while the account stays signed in.
     */
    private fun onGoogleFitDisconnected() {
        Log.d(LOG_TAG, "Google Fit disconnected successfully")
        preferences.setGoogleFitIntegrationEnabled(false)
        TellalioEventBus.GoogleFit.disabled(context)
    }

    private fun checkHasGoogleSignInPermissions(googleSignInAccount: GoogleSignInAccount?): Boolean {
        // True only if the account holds every scope in FITNESS_OPTIONS, meaning read and write
        // for all eight types.
        return GoogleSignIn.hasPermissions(googleSignInAccount, FITNESS_OPTIONS)
    }


    /**
     * Single readings go straight to the history client, with no session. The call returns before
     * the insert finishes, and failures reach only the log.
     */
    override fun storePulse(timestamp: Long, pulse: Float) {
        val integrator = PulseIntegrator(context, timestamp)
        store(integrator, "pulse", pulse)
    }

    override fun storeWeight(timestamp: Long, weight: Float) {
        val integrator = WeightIntegrator(context, timestamp)
        store(integrator, "weight", weight)
    }

    override fun storeCalories(timestamp: Long, calories: Float) {
        val integrator = CaloriesIntegrator(context, timestamp)
        store(integrator, "calories", calories)
    }

    /**
     * Stored as a walking activity segment at timestamp through the history client, outside any
     * session, unlike walking inside storeWorkout.
     */
    override fun storeWalking(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries) {
        val integrator = WalkingSegmentIntegrator(context, timestamp)
        store(integrator, "walking", duration.toFloat())
    }

    override fun storeCycling(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries) {
        val integrator = CyclingSegmentIntegrator(context, timestamp)
        store(integrator, "cycling", duration.toFloat())
    }

    /**
     * A zero duration stores nothing. Exercises that neither map to a Fit type nor resolve as
     * walking or cycling are dropped. Each remaining exercise is paired with its mapped type and
     * inserted as its own request into one shared Session titled Workout.
     */
    override fun storeWorkout(duration: Long, exercises: List<NamedExerciseWithSeries>) {
        if (duration == 0L) return

        val exercisesToStore = exercises
                .filter { canBeStoredAsWorkoutOrOther(it) }

        val mappedExercises = exercisesToStore
                .map { mapIncludingNonWorkout(it) }
                .zip(exercisesToStore)

        // One timestamp serves as both the session end and the time of every data point of this
        // workout.
        val dataTimestamp = System.currentTimeMillis()
        val integrator = WorkoutActivityIntegrator(context, dataTimestamp)
        val segmentIntegrator = WorkoutActivitySegmentIntegrator(context, dataTimestamp)

        val title = "Workout"

        val session = createWorkoutSession(duration, title, dataTimestamp)

        // Walking and cycling are chosen by name, not by the mapped type, so exerciseType matters
        // only in the last branch.
        mappedExercises.forEach { (exerciseType, exercise) ->
            val exerciseName = ExerciseNameResolver(exercise.name)
            if (exerciseName.isWalking) {
                storeWalkingToSession(duration, dataTimestamp, exercise, session)

            } else if (exerciseName.isCycling) {
                storeCyclingToSession(duration, dataTimestamp, exercise, session)

            } else {
                // The shared integrator is mutated per exercise. This works because its data set
                // is built synchronously inside storeWorkoutExerciseToSession, before the next
                // iteration changes the type.
                integrator.workoutExerciseType = exerciseType
                storeWorkoutExerciseToSession(exercise, duration, integrator, segmentIntegrator, session)
            }
        }
    }

    /**
     * Keeps an exercise if the mapper can map it or its name resolves as cycling or walking.
     */
    private fun canBeStoredAsWorkoutOrOther(exercise: NamedExerciseWithSeries) =
            canBeStoredAsWorkout(exercise) || isExerciseCycling(exercise) || isExerciseWalking(exercise)

    /**
     * A non-empty mapper result wins; otherwise cycling is checked before walking, and anything
     * else gives the empty string. For example, an exercise the mapper returns empty for but whose
     * name resolves as cycling yields cycling.
     */
    private fun mapIncludingNonWorkout(exercise: NamedExerciseWithSeries) =
            googleFitExerciseMapper.map(exercise).let { mapped ->
                when {
                    mapped != "" -> mapped

                    isExerciseCycling(exercise) -> "cycling"

                    isExerciseWalking(exercise) -> "walking"

                    else -> ""
                }
            }

    /**
     * Unlike storeWorkout, there is no zero-duration check and no filter. An unmapped exercise is
     * still stored, with its empty type leaving FIELD_EXERCISE unset, in a session named after the
     * exercise.
     */
    override fun storeWorkoutExercise(duration: Long, exercise: NamedExerciseWithSeries) {
        val exerciseType = googleFitExerciseMapper.map(exercise)

        val dataTimestamp = System.currentTimeMillis()
        val workoutIntegrator = WorkoutActivityIntegrator(context, dataTimestamp)
        workoutIntegrator.workoutExerciseType = exerciseType
        val segmentIntegrator = WorkoutActivitySegmentIntegrator(context, dataTimestamp)
        storeToSession(duration, dataTimestamp, workoutIntegrator, segmentIntegrator, exercise)
    }

    private fun storeToSession(duration: Long, timestamp: Long, integrator: WorkoutActivityIntegrator, segmentIntegrator: WorkoutActivitySegmentIntegrator, exercise: NamedExerciseWithSeries) {
        val session = createWorkoutSession(duration, exercise.name, timestamp)
        storeWorkoutExerciseToSession(exercise, duration, integrator, segmentIntegrator, session)
    }

    /**
     * Duration is in seconds and timestamps in milliseconds, hence the factor 1000: duration 90
     * with timestamp 500000 gives a session from 410000 to 500000. A fresh random identifier makes
     * each call a new session, and its activity is weightlifting even when walking or cycling
     * segments go into it.
     */
    private fun createWorkoutSession(duration: Long, title: String, timestamp: Long): Session {
        val id = UUID.randomUUID().toString()
        return Session.Builder()
                .setName(title)
                .setIdentifier(id)
                .setActivity(FitnessActivities.WEIGHTLIFTING)
                .setStartTime(timestamp - duration * 1000, TimeUnit.MILLISECONDS)
                .setEndTime(timestamp, TimeUnit.MILLISECONDS)
                .build()
    }

    private fun storeWorkoutExerciseToSession(exercise: NamedExerciseWithSeries, duration: Long, integrator: WorkoutActivityIntegrator, segmentIntegrator: WorkoutActivitySegmentIntegrator, session: Session) {
        // Repetition exercises store their rep count from LoggedSeries.countReps. Others store the
        // duration in seconds, which WorkoutActivityIntegrator writes to the repetitions field as
        // an integer, so 90 seconds becomes 90.
        val value = if (isRepetitionType(exercise)) {
            with(LoggedSeries) { exercise.loggedSeries.countReps() }
        } else {
            duration.toFloat()
        }

        // Both go into one request: a workout exercise data point and a weightlifting activity
        // segment at the same timestamp.
        val dataTypeIntegrators = listOf(integrator, segmentIntegrator)
        storeToSession(value, exercise.name, dataTypeIntegrators, session)
    }

    // exercise types 0 and 1 are measured in repetitions
    private fun isRepetitionType(exercise: NamedExerciseWithSeries) =
            exercise.type == 0 || exercise.type == 1

    private fun storeToSession(value: Float, name: String, integrators: List<DataTypeIntegrator>, session: Session) {
        // All data sets travel in one insertSession call, so they succeed or fail together.
        val sessionInsertRequestBuilder = SessionInsertRequest.Builder().setSession(session)

        for (integrator in integrators) {
            val dataSet = integrator.createDataSet(value, name)
            sessionInsertRequestBuilder.addDataSet(dataSet)
        }

        val sessionInsertRequest = sessionInsertRequestBuilder.build()

        // getSignInAccount()!! throws NullPointerException when nobody is signed in, rather than
        // the RuntimeException that store raises.
        val task = Fitness.getSessionsClient(context, getSignInAccount()!!).insertSession(sessionInsertRequest)
        // Listeners are added once per integrator to the same task, so a two-integrator insert
        // logs each outcome twice, once under each data type name.
        for (integrator in integrators) {
            applyStoringListeners(task, integrator)
        }
    }

    private fun storeWalkingToSession(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries, session: Session) {
        val integrator = WalkingSegmentIntegrator(context, timestamp)
        storeToSession(duration.toFloat(), exercise.name, integrator, session)
    }

    private fun storeCyclingToSession(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries, session: Session) {
        val integrator = CyclingSegmentIntegrator(context, timestamp)
        storeToSession(duration.toFloat(), exercise.name, integrator, session)
    }

    /**
     * Single-data-set variant for walking and cycling segments inside a workout session; it has
     * the same signed-in requirement as the list variant.
     */
    private fun storeToSession(value: Float, name: String, integrator: DataTypeIntegrator, session: Session) {
        val sessionInsertRequest = SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(integrator.createDataSet(value, name))
                .build()

        val task = Fitness.getSessionsClient(context, getSignInAccount()!!).insertSession(sessionInsertRequest)
        applyStoringListeners(task, integrator)
    }

    override fun canBeStoredAsWorkout(exercise: NamedExerciseWithSeries) =
        googleFitExerciseMapper.canBeMapped(exercise)

    override fun isExerciseWalking(exercise: NamedExerciseWithSeries): Boolean =
            ExerciseNameResolver(exercise.name).isWalking

    override fun isExerciseCycling(exercise: NamedExerciseWithSeries): Boolean =
            ExerciseNameResolver(exercise.name).isCycling

    private fun store(integrator: DataTypeIntegrator, name: String, value: Float) {
        // The account is checked before anything is built, so a signed-out user gets the
        // RuntimeException synchronously from the store methods.
        val account = getSignInAccount() ?: throw RuntimeException("Not signed in!")

        val task = Fitness.getHistoryClient(context, account)
                .insertData(integrator.createDataSet(value, name))

        applyStoringListeners(task, integrator)
    }

    override fun getSignInAccount(): GoogleSignInAccount? {
        // Returns the Google account last signed in on this device, or null when there is none.
        return GoogleSignIn.getLastSignedInAccount(context)
    }

    /**
     * Results are only logged, and callers get no success or failure signal. The complete listener
     * fires after either outcome.
     */
    private fun applyStoringListeners(task: Task<Void>, integrator: DataTypeIntegrator) {
        val name = integrator.dataType.name
        task.addOnSuccessListener { Log.d(LOG_TAG, "Success inserting $name") }
        task.addOnFailureListener { Log.d(LOG_TAG, "Failed to insert ${it.getLocalizedMessage()} of type $name") }
        task.addOnCompleteListener{ Log.d(LOG_TAG, "Completed inserting $name") }
    }

    /**
     * Builds a one-point DataSet for a fixed data type. Subclasses set timestamps, fields and
     * activities in createDataPointBuilder, and field is the main field each one targets.
     */
    abstract class DataTypeIntegrator(protected val context: Context, internal val dataType: DataType, protected val field: Field, additionalDataTypes: List<DataType> = emptyList()) {
        private val dataTypes: List<DataType>

        init {
            dataTypes = listOf(dataType).plus(additionalDataTypes)
        }

        /**
         * The value reaches only createDataPointBuilder. The base builder writes nothing, so a
         * subclass must add the timestamp and fields.
         */
        fun createDataSet(value: Float, name: String): DataSet {
            val dataSource = buildDataSource(name)
                    .build()

            return DataSet
                    .builder(dataSource).apply { add(createDataPointBuilder(dataSource, value).build()) }
                    .build()
        }

        /**
         * Raw data source owned by this app on the local device. Its stream name is CM plus the
         * caller's name, for example CM pulse from storePulse, or an exercise name for session
         * writes.
         */
        protected open fun buildDataSource(name: String) = DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(dataType)
                .setDevice(Device.getLocalDevice(context))
                .setType(DataSource.TYPE_RAW)
                .setStreamName("CM $name")

        protected open fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return DataPoint.builder(dataSource)
        }
    }


    /**
     * Heart rate is written as one float at the given instant.
     */
    private class PulseIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setField(field, value.toFloat())
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Weight is written as one float at the given instant.
     */
    private class WeightIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setField(field, value.toFloat())
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
            }
        }
    }

    private class CaloriesIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setField(field, value.toFloat())
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                // Calories need an interval, which ends at timestamp and starts 10,000 ms earlier;
                // timestamp 50000 gives 40000 to 50000.
                setTimeInterval(timestamp - 10_000, timestamp, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Writes a walking activity at timestamp using the activity-segment type.
     */
    private class WalkingSegmentIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_DURATION) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.WALKING)
            }
        }
    }

    /**
     * Same as the walking integrator, but with the biking activity.
     */
    private class CyclingSegmentIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_DURATION) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.BIKING)
            }
        }
    }

    private class WorkoutActivityIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_WORKOUT_EXERCISE, Field.FIELD_REPETITIONS) {
        /**
         * Set by the caller before createDataSet; an empty value means no exercise field is
         * written.
         */
        var workoutExerciseType = ""

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)
                // The value is truncated to an integer, so 12.0 repetitions become 12.
                setField(field, value.toInt())

                if (workoutExerciseType != "") {
                    setField(Field.FIELD_EXERCISE, workoutExerciseType)
                }
            }
        }
    }

    /**
     * Weightlifting activity segment at timestamp; this override writes only the activity field.
     */
    private class WorkoutActivitySegmentIntegrator(context: Context, val timestamp: Long) : DataTypeIntegrator(context, DataType.TYPE_ACTIVITY_SEGMENT, Field.FIELD_REPETITIONS) {

        override fun createDataPointBuilder(dataSource: DataSource, value: Number): DataPoint.Builder {
            return super.createDataPointBuilder(dataSource, value).apply {
                setTimestamp(timestamp, TimeUnit.MILLISECONDS)

                setActivityField(Field.FIELD_ACTIVITY, FitnessActivities.WEIGHTLIFTING)
            }
        }
    }
}
