/*
 * Runs the strength-workout screen of a motion check-in, wiring a child workout-logger fragment, a
 * break timer, a heart-rate measurement and an optional photo to a WorkoutPresenter. The fragment
 * is the presenter's view: user taps and logger callbacks go to the presenter, and the presenter
 * answers through the overridden view methods that toggle widgets. Preloaded exercises come from
 * saved state or arguments, and they also decide the workout type used in analytics. On completion
 * the logged exercises are converted and handed to the motion monitor service before the base
 * class finishes the check-in. Exercise data is written back to the saved-state bundle so a
 * recreated fragment reloads it.
 */
package com.tellalio.android.argus.check_ins.gps.workout

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.CheckInExercisesMapper
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity
import com.tellalio.android.argus.check_ins.gps.AbstractMotionProcessorFragment
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator
import com.tellalio.android.argus.check_ins.gps.GpsLayoutDescriptor
import com.tellalio.android.argus.check_ins.gps.TextViewDecoratorsFactory
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerContract
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerFragment
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.utils.picasso.RoundedCournersAndStrokeTransformation
import com.tellalio.android.argus.view.ArrayAdapter
import com.tellalio.matlab.MotionProcessorLocation
import com.tellalio.matlab.MotionProcessorStepCounterDetail

import java.io.File
import java.util.Locale

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Adds workout logging on top of the motion-processor base fragment; the GPS location hooks are
 * left as no-ops.
 */
class WorkoutFragment : AbstractMotionProcessorFragment(), WorkoutContract.View,
    View.OnClickListener {

    private lateinit var presenter: WorkoutPresenter
    /**
     * Dialog entries as label and seconds pairs; filled in onCreateView, so it is ready before any
     * timer dialog opens.
     */
    private lateinit var timerOptions: Array<Pair<String, Int>>
    private lateinit var timerContainer: ViewGroup
    private lateinit var timerIconOff: View
    private lateinit var timerIconOn: View
    private lateinit var timerText: TextView
    private lateinit var heartRateContainer: ViewGroup
    private lateinit var heartRateIcon: ImageView
    private lateinit var heartRateMeasurement: TextView
    private lateinit var imageContainer: ViewGroup
    private lateinit var loadedImageContainer: ViewGroup
    private lateinit var loadedImage: ImageView
    private lateinit var editContainer: ViewGroup
    private lateinit var editIcon: ImageView
    /**
     * Request code for the heart-rate activity; onActivityResult compares the incoming result code
     * against it.
     */
    private val HR_REQUEST_CODE = 1002
    /**
     * Written to the saved-state bundle under CHECKIN_SOCIAL_DATA_KEY.
     */
    private var mCheckInSocialDataBundle: CheckInSocialDataBundle? = CheckInSocialDataBundle()

    private val pictureProvider = PictureProvider()
    private val LOG_TAG: String = "WorkoutFragment"
    private lateinit var cleverTapEventsHelper: CleverTapEventsLogger
    /**
     * One of "Workout Timer", "Premade" or "Library", set in analyzeArguments and sent with the
     * start and complete analytics events.
     */
    private var workoutType: String = ""
    private val checkInExercisesMapper: CheckInExercisesMapper = CheckInExercisesMapper.Default()
    /**
     * Overwritten for each exercise in logClevertapEvent, so afterwards it holds the last exercise
     * that was looked up.
     */
    private var exercise: Exercise? = null
    /**
     * Stays 0 until showHeartRate runs; any positive value is reported as a measured heart rate.
     */
    private var heartRateScore: Int = 0
    /**
     * Passed to the stop dialog; restored from saved state or arguments in analyzeArguments.
     */
    private var profilePhotoScreen: Boolean = true

    companion object {
        /**
         * Key for a custom photo extra.
         */
        const val CUSTOM_PHOTO = "CUSTOM_PHOTO"
        /**
         * Bundle key used both when reading arguments and saved state and when saving state.
         */
        const val IS_PROFILE_PHOTO_SCREEN = "IS_PROFILE_PHOTO_SCREEN"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout is stored as the container's tag before the base class builds the
        // view it returns; a null container throws here.
        val view = inflater.inflate(R.layout.fragment_workout, container, false)
        container!!.tag = view
        // Reads string resources, so it runs here while the fragment is attached, ahead of any
        // timer dialog.
        setupCountdownValues()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Passes exercises to the child logger with the ignored types removed; null input leaves the
     * logger untouched.
     */
    override fun setPreloadedExercises(exercises: ArrayList<LoggedExerciseAccess>?) {
        exercises?.let { list ->
            (childFragmentManager.findFragmentById(R.id.workoutLogger) as WorkoutLoggerContract.View).preloadedExercises = list.filter {
                !LoggedExerciseAccess.IGNORED_TYPES.contains(it.type)
            }
        }
    }



    /**
     * The presenter only gets the check-in when the service already has one.
     */
    override fun onServiceConnected() {
        super.onServiceConnected()
        motionMonitorService.checkIn?.let { presenter.onServiceConnected(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is created first; views are then bound before listeners are attached,
        // because the lateinit fields throw if read before initViews.
        presenter = WorkoutPresenter(this, requireActivity())
        analyzeArguments(savedInstanceState)
        initViews(view)
        timerContainer.setOnClickListener(this)
        heartRateContainer.setOnClickListener(this)
        imageContainer.setOnClickListener(this)
        loadedImageContainer.setOnClickListener(this)
        editContainer.setOnClickListener(this)
        setUpWorkoutLoggerFragment()
        // Runs last, so any view method the presenter calls finds every widget bound and the
        // logger listeners attached.
        presenter.onViewReady()
    }

    private fun analyzeArguments(savedInstanceState: Bundle?) {

        // Saved state wins over arguments, so a recreated fragment uses the exercises written by
        // saveExerciseData.
        var bundle = savedInstanceState
        if (bundle == null) {
            bundle = arguments
        }
        val preloadedExercises: ArrayList<LoggedExerciseAccess>? =
            bundle?.getParcelableArrayList<LoggedExerciseAccess>("exercises")
        setPreloadedExercises(preloadedExercises)
        cleverTapEventsHelper = CleverTapEventsLogger()
        // No exercises, or an empty list, is a plain timer workout, and only this case logs a
        // start event here.
        if (preloadedExercises.isNullOrEmpty()) {
            workoutType = "Workout Timer"
            cleverTapEventsHelper.logWorkoutStartEvent(
                "Workout - Start",
                workoutType,
                "",
                "",
                ""
            )
        }
        // More than one exercise counts as a premade workout; exactly one counts as a single pick
        // from the library.
        if ((preloadedExercises != null) && (preloadedExercises.size > 1)) {
            workoutType = "Premade"
        }
        if ((preloadedExercises != null) && (preloadedExercises.size == 1)) {
            workoutType = "Library"
        }
        // Defaults to true only when there is no bundle; a bundle without the key gives false from
        // getBoolean.
        profilePhotoScreen = bundle?.getBoolean(IS_PROFILE_PHOTO_SCREEN) ?: true
    }

    /**
     * Does nothing when the child logger is missing or is not a WorkoutLoggerFragment.
     */
    private fun setUpWorkoutLoggerFragment() {
        (childFragmentManager.findFragmentById(R.id.workoutLogger) as? WorkoutLoggerFragment)?.also { workoutLogger ->
            workoutLogger.onLogSet = object : LoggedExerciseAdapter.OnLoggedSeriesLogged {
                override fun onLogged(series: LoggedSeries, logged: Boolean) {
                    // Checking a set with a rest value restarts the break timer: the running break
                    // is stopped, then a new break starts with that rest. Unchecking a set only
                    // stops the timer.
                    if (logged) {
                        series.rest?.let {
                            presenter.onBreakTimerStopped()
                            presenter.onTimerBreakSelected(it)
                        }
                    } else {
                        presenter.onBreakTimerStopped()
                    }
                }
            }
            // One listener serves the weight, reps and time editors; after an edit it marks the
            // set as logged once every visible field has text.
            object : LoggedExerciseAdapter.OnLoggedSeriesEdited {
                override fun onEdited(
                    weight: TextView,
                    reps: TextView,
                    duration: TextView,
                    series: LoggedSeries
                ) {
                    // Example: weight and reps are visible and duration is gone, so countVisible
                    // is 2; when both hold text countUsed is 2, 2 >= 2, and the set is logged.
                    val countVisible = countVisibleViews(weight, reps, duration)
                    var countUsed = 0

                    fun isViewValid(view: TextView?) =
                        view?.visibility == View.VISIBLE && !view.text.isNullOrEmpty()

                    if (isViewValid(weight)) {
                        ++countUsed
                    }
                    if (isViewValid(reps)) {
                        ++countUsed
                    }
                    if (isViewValid(duration)) {
                        ++countUsed
                    }

                    if (countUsed >= countVisible) {
                        // The logger is notified only on the change from unlogged to logged, so
                        // repeated edits do not redraw an already logged set.
                        if (!series.isLog) {
                            series.isLog = true
                            workoutLogger.notifySeriesChanged(series)
                        }

                        // A rest value starts a break even if the set was already logged; unlike
                        // onLogSet, the running timer is not stopped first.
                        series.rest?.let {
                            presenter.onTimerBreakSelected(it)
                        }
                    }
                }

                fun countVisibleViews(vararg views: TextView) =
                    views.count { it.visibility == View.VISIBLE }
            }.also {
                workoutLogger.weightEditorActionListener = it
                workoutLogger.repsEditorActionListener = it
                workoutLogger.timeEditorActionListener = it
            }
        }
    }

    private fun initViews(view: View) {
        timerContainer = view.findViewById(R.id.timerContainer)
        heartRateContainer = view.findViewById(R.id.heartRateContainer)
        imageContainer = view.findViewById(R.id.imageContainer)
        timerIconOff = view.findViewById(R.id.timerIconOff)
        timerIconOn = view.findViewById(R.id.timerIconOn)
        timerText = view.findViewById(R.id.timerText)
        editIcon = view.findViewById(R.id.editIcon)
        heartRateMeasurement = view.findViewById(R.id.heartRateMeasurement)
        heartRateIcon = view.findViewById(R.id.heartRateIcon)
        loadedImage = view.findViewById(R.id.loadedImage)
        loadedImageContainer = view.findViewById(R.id.loadedImageContainer)
        editContainer = view.findViewById(R.id.editContainer)
    }

    /**
     * Counts an exercise as completed when any of its sets has a duration, reps, weight or rest
     * value, and returns completed / total * 100.
     */
    private fun getWorkoutCompletionPercentage(): Double {
        var completedExercisesCount = 0.0
        var completionPercentage = 0.0
        (childFragmentManager.findFragmentById(R.id.workoutLogger) as? WorkoutLoggerFragment)
            ?.also { workoutLoggerFragment ->
                workoutLoggerFragment.copyExercises().also { exerciseList ->
                    exerciseList.forEach { oneExercise ->
                        var isCompleted = false
                        oneExercise.loggedSeries.forEach { oneSeries ->
                            if (oneSeries.duration != null) {
                                isCompleted = true
                            }
                            if (oneSeries.reps != null) {
                                isCompleted = true
                            }
                            if (oneSeries.weight != null) {
                                isCompleted = true
                            }
                            if (oneSeries.rest != null) {
                                isCompleted = true
                            }
                        }
                        if (isCompleted) {
                            completedExercisesCount++
                        }
                    }
                    // Example: 2 of 3 exercises have a filled set, so 2.0 * 100 / 3 gives about
                    // 66.67. With an empty list, 0.0 divided by zero gives NaN. With no logger
                    // fragment the result stays 0.0.
                    completionPercentage = completedExercisesCount * 100 / exerciseList.size
                }
            }
        return completionPercentage
    }

    /**
     * Logs a pause event with the active duration and the current completion percentage; nothing
     * is logged without a service or check-in.
     */
    override fun onPauseClick() {
        motionMonitorService?.let { motionMonitorService ->
            motionMonitorService.checkIn?.let { checkIn ->
                cleverTapEventsHelper.logWorkoutPauseEvent(
                    "Workout - Paused",
                    checkIn.activeDuration.toLong(),
                    getWorkoutCompletionPercentage()
                )
            }
        }
    }

    /**
     * The "off" icon and the "on" icon with its countdown text are shown exclusively.
     */
    override fun setTimerActive(active: Boolean) {
        timerIconOff.visibility = if (active) View.GONE else View.VISIBLE
        timerIconOn.visibility = if (active) View.VISIBLE else View.GONE
        timerText.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun setTimerText(text: String) {
        timerText.text = text
    }

    override fun showTimerDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog, null)
        builder.setView(dialogView)
        builder.setTitle(getString(R.string.select_seconds))

        // Only labels go into the list; the matching seconds are looked up by position when an
        // item is tapped.
        val listView = dialogView.findViewById(R.id.list) as ListView
        val adapter =
            ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, timerOptions.map { it.first })
        listView.adapter = adapter
        val alertDialog = builder.show()
        // The listener is set after the dialog is shown, which works because the dialog is needed
        // to dismiss it and taps can only come later.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            presenter.onTimerBreakSelected(timerOptions[position].second.toLong())
            alertDialog.dismiss()
        }
    }

    private fun setupCountdownValues() {
        // Labels come from resources and the second value is the break length in seconds, for
        // example secs_3min maps to 180.
        timerOptions = arrayOf(
            Pair(getString(R.string.secs_15), 15),
            Pair(getString(R.string.secs_20), 20),
            Pair(getString(R.string.secs_30), 30),
            Pair(getString(R.string.secs_45), 45),
            Pair(getString(R.string.secs_60), 60),
            Pair(getString(R.string.secs_75), 75),
            Pair(getString(R.string.secs_90), 90),
            Pair(getString(R.string.secs_105), 105),
            Pair(getString(R.string.secs_120), 120),
            Pair(getString(R.string.secs_135), 135),
            Pair(getString(R.string.secs_150), 150),
            Pair(getString(R.string.secs_175), 175),
            Pair(getString(R.string.secs_3min), 180),
            Pair(getString(R.string.secs_4min), 240),
            Pair(getString(R.string.secs_5min), 300)
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.timerContainer -> {
                presenter.onBreakTimerToggled()
            }
            R.id.heartRateContainer -> {
                requestHeartRate()
            }
            R.id.imageContainer -> {
                // The photo dialog opens only when the picture permissions are granted; a denial
                // does nothing.
                PermissionsHandler.withContextOf(this).tryToObtain(
                    Permissions.Preset.SETTING_PICTURES,
                    IfGrantedThen {
                        showTakePhotoDialog(getString(R.string.add_photo))
                    },
                    IfNotGrantedThen.DO_NOTHING
                )
            }
            // Tapping the shown photo removes it through the presenter, which then calls
            // clearImage.
            R.id.loadedImageContainer -> {
                presenter.clearPhoto()
            }
            R.id.editContainer -> {
                presenter.toggleEdit()
            }
        }
    }

    /**
     * Opens the heart-rate activity with the "heartrate" definition; the reading comes back
     * through onActivityResult as the "BPM" extra.
     */
    private fun requestHeartRate() {
        val heartRateActivityDefinition =
            ActivityDefinitionsProvider.getInstance().getActivityForType(
                "heartrate", null
            )
        val startHeartRateActivity = Intent(getActivity(), HeartRateResolverActivity::class.java)
        startHeartRateActivity.putExtra("ACTIVITY DEFINITION", heartRateActivityDefinition as Parcelable)
        startHeartRateActivity.putExtra("show_details", false)
        startHeartRateActivity.putExtra("started_for_result", true)
        startActivityForResult(startHeartRateActivity, HR_REQUEST_CODE)
    }

    private fun showTakePhotoDialog(title: String) {
        // The photo result is handed back to pictureProvider in onActivityResult.
        pictureProvider.showTakePhotoDialog(this, title, 4,null)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code equal to HR_REQUEST_CODE is handled as a heart-rate reply, and the picture
        // path is skipped whether or not extras are present.
        if (resultCode == HR_REQUEST_CODE) {
            data?.extras?.let {
                presenter.onHeartRateMeassured(it.getInt("BPM"))
            }
            return
        }
        // Other results are used only when they succeed; a cancelled picker is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        pictureProvider.onActivityResult(
            getActivity(),
            requestCode,
            resultCode,
            data,
            object : DefaultCallback() {
                override fun onImagePicked(
                    imageFile: File?,
                    source: EasyImage.ImageSource?,
                    type: Int
                ) {
                    imageFile?.let {
                        val fileUri = Uri.fromFile(imageFile)
                        presenter.onPhotoAdded(fileUri)
                    }
                }
            })

    }

    /**
     * The photo is not the note: it reaches the check-in through setupSocialData.
     */
    override fun createOnEndClick(): View.OnClickListener? {
        // Ending the workout opens the base stop dialog and passes the profile-photo flag.
        return View.OnClickListener { v ->
            showStopArgusMotionProcessorDialog(profilePhotoScreen)
        }
    }

    override fun setEditEnabled(editEnabled: Boolean) {
        // Hard cast: the logger fragment must be present when edit mode changes.
        val fragment = childFragmentManager.findFragmentById(
            R.id.workoutLogger) as WorkoutLoggerFragment
        fragment.setEditable(editEnabled)
        // Enabled shows a filled circle with a white glyph; disabled shows an oval with an
        // accent-blue glyph.
        if (editEnabled) {
            editIcon.setBackgroundResource(R.drawable.fitness_buddy_accent_blue_circle)
            editIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
        } else {
            editIcon.setBackgroundResource(R.drawable.fitness_buddy_accent_blue_oval)
            editIcon.setColorFilter(ContextCompat.getColor(requireActivity(),
                R.color.fitness_buddy_accent_blue))
        }
    }

    override fun showHeartRate(heartRate: Int) {
        // Kept for the completion event, where a positive score is reported as a measured heart
        // rate.
        heartRateScore = heartRate
        heartRateMeasurement.visibility =  View.VISIBLE
        heartRateMeasurement.text = heartRate.toString()
        heartRateIcon.visibility = View.GONE
    }

    override fun onSaveInstanceState(
        outState: Bundle
    ) {
        super.onSaveInstanceState(outState)
        // The keys written here match the ones analyzeArguments reads, so recreation restores the
        // exercises and the photo-screen flag.
        outState.putParcelable("CHECKIN_SOCIAL_DATA_KEY", mCheckInSocialDataBundle)
        outState.putBoolean(IS_PROFILE_PHOTO_SCREEN, profilePhotoScreen)
        (childFragmentManager.findFragmentById(R.id.workoutLogger) as? WorkoutLoggerFragment)?.let {
            saveExerciseData(it, outState)
        }
    }

    /**
     * Converts the logged exercises with the profile units, falling back to UnitsType.DEFAULT, and
     * stores them under "exercises".
     */
    private fun saveExerciseData(workoutLogger: WorkoutLoggerFragment, outState: Bundle) {
        val exercises = presenter.onWeightUpdateRequested(
            ArrayList(workoutLogger.copyExercises()),
            unitsType ?: UnitsType.DEFAULT
        )
        outState.putParcelableArrayList("exercises", ArrayList(exercises))

        // Any exception from the conversion or the service call is printed and swallowed, so
        // saving state goes on with what is already in outState.
        try {
            val exercises = presenter.onWeightUpdateRequested(
                ArrayList(workoutLogger.copyExercises()),
                unitsType ?: UnitsType.DEFAULT
            )
            outState.putParcelableArrayList("exercises", ArrayList(exercises))
            motionMonitorService.addExercisesData(exercises)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Runs in a fixed order: social data, exercise usage, conversion into check-in format handed
     * to the service, the analytics event, then presenter completion. Heart rate and the base
     * completion run even when there is no logger fragment.
     */
    override fun onCompletionFragmentSuccess(checkInSocialDataBundle: CheckInSocialDataBundle?) {
        (childFragmentManager.findFragmentById(R.id.workoutLogger)
                as? WorkoutLoggerFragment)?.also { fragment ->
            fragment.copyExercises().also { exercisesList ->
                presenter.setupSocialData(checkInSocialDataBundle)
                presenter.logExerciseUsages(exercisesList)
                // Uses the profile units, or UnitsType.DEFAULT when none are loaded, so stored
                // weights match the units chosen.
                val convertedList = checkInExercisesMapper.onConvertToCheckinFormat(
                    exercisesList,
                    unitsType ?: UnitsType.DEFAULT
                )
                motionMonitorService.addExercisesData(convertedList)

                logClevertapEvent(exercisesList)
                presenter.onWorkoutCompleted(
                    motionMonitorService?.checkIn?.activeDuration,
                    exercisesList
                )
            }
        }

        presenter.updateHeartRateData(motionMonitorService)

        super.onCompletionFragmentSuccess(checkInSocialDataBundle)
    }

    /**
     * With a photo attached the detail screen opens with this single check-in and the photo URI
     * string; otherwise the base detail page opens.
     */
    override fun openCheckInDetailPage(checkIn: CheckIn) {
        presenter.getPhoto()?.also {
            CheckinDetailActivity.start(arrayListOf(checkIn) as ArrayList<ICheckIn>,
                it.toString()
            )
        } ?: run {
            super.openCheckInDetailPage(checkIn)
        }
    }

    /**
     * Builds the completion event. For each logged exercise its name is added, then the full
     * exercise is loaded from bundled assets by id to collect equipment and muscles.
     */
    @Throws(RemoteException::class)
    private fun logClevertapEvent(exercises: List<LoggedExerciseAccess>) {
        val equipmentsList = ArrayList<String>()
        val secondaryMusclesList = ArrayList<String>()
        val selectedExercises = ArrayList<String>()
        val primaryMusclesList = ArrayList<String>()
        for (oneExercise in exercises) {
            selectedExercises.add(oneExercise.name)
            // A failed lookup leaves only the name for that exercise; equipment and muscles are
            // skipped.
            exercise = ExercisesDataSourceImpl(requireActivity().assets).selectById(oneExercise.id.toLong())
            exercise?.apply {
                // Equipment and secondary muscles are upper-cased with the default locale and
                // empty entries are dropped; primary muscles are added as they are.
                for (equipment in Common.loadEquipmentArray(selectEquipmentCategories())) {
                    if (equipment.isNotEmpty()) {
                        equipmentsList.add(equipment.uppercase(Locale.getDefault()))
                    }
                }
                for (secondaryMuscle in selectOtherMuscles()) {
                    secondaryMuscle.value?.also {
                        if (it.isNotEmpty()) {
                            secondaryMusclesList.add(it.uppercase(Locale.getDefault()))
                        }
                    }
                }
                primaryMuscle?.also { primaryMusclesList.add(it) }
            }
        }

        val heartRateMeasured: Boolean = heartRateScore > 0
        // Nothing is logged without a check-in; the duration comes from the check-in, not from the
        // timer.
        motionMonitorService.checkIn?.also {
            cleverTapEventsHelper.logWorkoutCompleteEvent(
                "Workout - Complete",
                workoutType,
                it.getDuration().toLong(),
                selectedExercises,
                equipmentsList,
                secondaryMusclesList,
                primaryMusclesList,
                getWorkoutCompletionPercentage(),
                heartRateMeasured
            )
        }
    }

    /**
     * The duration cell is drawn by the factory decorator registered under this key, used both for
     * attaching holders and for step updates.
     */
    override fun getDurationDecorator(): DetailedViewDecorator {
        return TextViewDecoratorsFactory.getInstance().getDecorator(
            "argus-gps-duration-full"
        )
    }

    /**
     * The description panel is never shown on this screen.
     */
    override fun showDescription(): Boolean {
        return false
    }

    /**
     * Location and layout callbacks are intentional no-ops, because a workout shows no GPS data.
     */
    override fun updateLocationAccuracy(locationAccuracy: Float) {}

    override fun changeLayout(newlayout: Int) {}

    override fun onLocationAccuracyChanged(locationAccuracy: Float) {}

    override fun onDestroyView() {
        // The presenter is detached before the base tears down the view, so later presenter calls
        // do not reach released widgets.
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Swaps the add-photo container for the preview and loads the URI, cropped to fit, with 1 dp
     * rounded corners converted to pixels; the exercise image is shown while loading and on error.
     */
    override fun showImage(uri: Uri) {
        imageContainer.visibility = View.GONE
        loadedImageContainer.visibility = View.VISIBLE
        PicassoImageLoader.getInstance().load(uri.toString())
            .placeholder(R.drawable.img_exercise)
            .error(R.drawable.img_exercise)
            .transform(RoundedCournersAndStrokeTransformation(UiUtils.px(context, 1f), context))
            .centerCrop()
            .fit()
            .into(loadedImage)
    }

    override fun clearImage() {
        loadedImageContainer.visibility = View.GONE
        imageContainer.visibility = View.VISIBLE

    }

    /**
     * Location updates are ignored.
     */
    override fun onNewMotionProcessorLocations(locations: Array<out MotionProcessorLocation?>) {

    }

    /**
     * Step updates refresh the first detailed value through the duration decorator using the
     * service's check-in without fragments.
     */
    override fun onNewMotionProcessorStepCounterDetails(
        stepsCount: Double,
        details: Array<out MotionProcessorStepCounterDetail?>?
    ) {
        if (motionMonitorService != null) {
            try {
                val checkIn = motionMonitorService!!.checkInWithoutFragments
                checkIn?.let {
                    getDurationDecorator().onNewMotionProcessorStepCounterDetails(
                        detailedValues[0],
                        stepsCount,
                        details,
                        checkIn
                    )
                }
            } catch (ex: RemoteException) {
                // A RemoteException from the service is logged and the update is skipped; the
                // screen keeps its previous value.
                Log.e(LOG_TAG, "Could not get check in from MotionMonitorService!", ex)
            }
        }
    }

    /**
     * Decorates the first detailed value with the given units; when units are null the profile is
     * requested instead, and a detached fragment does nothing.
     */
    override fun attachNewHolders(descriptor: GpsLayoutDescriptor?, mUnitsType: UnitsType?) {
        val duration = getDurationDecorator()
        val activity = getActivity()
        if (activity != null) {
            if (mUnitsType != null) {
                duration.decorate(activity, detailedValues[0], mUnitsType)
            } else {
                retrieveProfile()
            }
        }
    }

}
