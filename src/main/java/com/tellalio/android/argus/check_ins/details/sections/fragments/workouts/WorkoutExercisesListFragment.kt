/*
 * Shows the exercises logged in a workout check-in, with equipment icons, heart rate, insight text
 * and a button that starts the same workout again. The fragment inflates its layout and binds its
 * views. It then builds a WorkoutExerciseListPresenter for the check-in and hands control to it,
 * and the presenter answers through the View callbacks declared here (load the adapter, update
 * equipment, show insights, heart rate). Views are bound in onViewCreated before the presenter is
 * built, because most callbacks touch lateinit views and would throw if they ran earlier.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class WorkoutExercisesListFragment : CheckinDetailFragment(), WorkoutExerciseListContract.View {

    // Variables
    private var iCheckIn: ICheckIn? = null
    private lateinit var presenter: WorkoutExerciseListContract.Presenter

    /**
     * Only assigned by loadExerciseAdapater, so the do-workout button throws if it is pressed
     * before the presenter has loaded the list.
     */
    private lateinit var exercises: List<LoggedExerciseAccess>
    private var exerciseListDetailAdapter: WorkoutListDetailsAdapter? = null
    private var equipmentArray: List<Equipment>? = null
    /**
     * Holds unique equipment values across every updateEquipmentView call, and nothing shown here
     * ever clears it, so icons from earlier calls stay in the header.
     */
    private val equipmentArrayList = ArrayList<String>()

    private var userProfile: UserProfile? = null
    /**
     * Read from the CUSTOM_PHOTO argument and passed on to ExercisesActivity when the user starts
     * the workout.
     */
    private var customPhoto: String? = null
    private var listCheckIns = ArrayList<CheckIn>()

    // Views
    private lateinit var insightView: XMLTypefaceTextView
    private lateinit var insightLinearLayout: LinearLayout
    private lateinit var bulbIcon: CenteredCustomFontView
    private lateinit var doWorkout: View
    private lateinit var workoutDays: XMLTypefaceTextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerDivider: LinearLayout
    private lateinit var footerLayout: View
    private lateinit var mainView: View
    private var equipmemtUsed: TextView? = null
    private var equipmentLayout: LinearLayout? = null

    override fun showWorkoutDays(spannableText: SpannableStringBuilder) {
    }

    override fun updateInsightViewVisibility() {
        insightLinearLayout.visibility = View.VISIBLE
    }

    override fun updateWorkoutDays(spannableText: SpannableStringBuilder) {
        workoutDays.visibility = View.VISIBLE
        workoutDays.text = spannableText
    }

    /**
     * A difference of exactly 0.0 hides the insight text; any other value, negative included,
     * shows the given text.
     */
    override fun updateInsightView(difference: Double, spannableText: SpannableStringBuilder) {
        if (difference == 0.0) {
            insightView.visibility = View.GONE
        } else {
            insightView.visibility = View.VISIBLE
            insightView.text = spannableText
        }
    }

    override fun hideHeartRateView() {
        // Looked up by id on each call, so this needs the fragment's view to exist; requireView
        // throws otherwise.
        val mainView = requireView().findViewById(R.id.hearRateView) as LinearLayout
        mainView.visibility = View.GONE
    }

    override fun showHeartRateView(averageHR: String, maxHR: String) {
        val mainView = requireView().findViewById(R.id.hearRateView) as LinearLayout
        mainView.visibility = View.VISIBLE
        val averageHrTv = requireView().findViewById(R.id.averageHR) as XMLTypefaceTextView
        averageHrTv.text = averageHR

        val maxHrTv = requireView().findViewById(R.id.maxHR) as XMLTypefaceTextView
        maxHrTv.text = maxHR
    }

    override fun updateUserProfile(userProfile: UserProfile) {
        this.userProfile = userProfile
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.fragment_workout_details_new, container, false)
        // Captured here rather than in onViewCreated; if it is null, the iCheckIn!! in
        // onViewCreated throws.
        iCheckIn = oldestCheckIn
        return mView
    }

    private fun initUIItems(mView: View) {
        bulbIcon = mView.findViewById(R.id.fragmentIcon)
        insightView = mView.findViewById(R.id.insightLayout)
        insightLinearLayout = mView.findViewById(R.id.insightView)
        workoutDays = mView.findViewById(R.id.workoutDays)
        recyclerView = mView.findViewById(R.id.recyclerView)
        equipmemtUsed = mView.findViewById(R.id.equipmentUsed)
        equipmentLayout = mView.findViewById(R.id.equipmentLayout)
        headerDivider = mView.findViewById(R.id.headerDivider)
        doWorkout = mView.findViewById(R.id.doWorkout)
        footerLayout = mView.findViewById(R.id.footerLayout)
        mainView = mView.findViewById(R.id.mainView)

        bulbIcon.text = ArgusIconMap.getInstance().get("highlights")
        // Launches ExercisesActivity with the activity definition and a copy of the logged
        // exercises, then finishes the host activity so the detail screen is closed.
        // activityDefinition must be non-null at click time.
        doWorkout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                activity?.let {
                    if (customPhoto != null) {
                        ExercisesActivity.start(it, activityDefinition!!, prepareExercisesForWorkout(), customPhoto, false)
                    } else {
                        ExercisesActivity.start(it, activityDefinition!!, prepareExercisesForWorkout(), null, false)
                    }
                    it.finish()
                }
            }

        })
    }

    private fun prepareExercisesForWorkout(): ArrayList<LoggedExerciseAccess> {
        // The new ArrayList copies references only, so clearing notes below also changes the
        // objects held in exercises and shown by the adapter.
        val list = ArrayList(exercises)
        for (exercise in list) {
            for (series in exercise.loggedSeries) {
                series.notes = ""
            }
        }
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUIItems(view)
        // Order matters: views are already bound, the presenter needs a non-null check-in, and
        // refresh then calls presenter.refreshData, so the presenter must exist first.
        presenter = WorkoutExerciseListPresenter(context, this, iCheckIn!!)
        analyzeArguments()
        presenter.onViewReady()
        refresh(checkIns)
        presenter.getAllCheckins()
    }

    private fun analyzeArguments() {
        val args = arguments
        if (args != null) {
            customPhoto = args.getString(CUSTOM_PHOTO)
        }
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    override fun getBackgroundColor(): Int {
        return 0
    }

    override fun shouldShowFragment(): Boolean {
        // The inner return leaves the whole function with the boolean, and a null check-in falls
        // through to false. A check-in qualifies if it has an "exercises" property, has type
        // "workout_log" or has subtype "workout".
        return iCheckIn?.let {
            return it.containsProperty("exercises") || it.type == "workout_log" || it.subtype == "workout"
        }
                ?: false
    }

    override fun isAlignedToSecondLine(): Boolean {
        return true
    }

    override fun refresh(checkIns: List<ICheckIn>) {
        // Hides the whole fragment view instead of removing the fragment, so it can show again on
        // a later refresh if the conditions change.
        if (!shouldShowFragment() || oldestCheckIn == null) {
            requireView().visibility = View.GONE
            return
        }
        requireView().visibility = View.VISIBLE
        presenter.refreshData(iCheckIn!!)
    }

    override fun setDoWorkoutVisible(visible: Boolean) {
        doWorkout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun updateEquipmentView(mostRecentExercise: Exercise?) {

        // A null exercise leaves the label, divider and header as they were.
        if (mostRecentExercise != null) {
            equipmentArray = mostRecentExercise.selectEquipmentCategories()
            if (equipmentArray != null && !equipmentArray!!.isEmpty()) {
                for (i in equipmentArray!!.indices) {
                    equipmemtUsed?.setText(R.string.equipment_used)
                    equipmemtUsed?.visibility = View.VISIBLE
                    headerDivider.visibility = View.VISIBLE
                    val equipmentModel = equipmentArray!![i]

                    // Removes duplicates by value; a null value fails the !! and throws.
                    if (!equipmentArrayList.contains(equipmentModel.value))
                        equipmentArrayList.add(equipmentModel.value!!)
                }
                // Rebuilt once after the loop, from the whole accumulated list and not just this
                // exercise's equipment.
                createHeader()
            } else {
                equipmemtUsed?.visibility = View.GONE
                headerDivider.visibility = View.GONE
            }
        }
    }

    override fun loadExerciseAdapater(loggedExercises: List<LoggedExerciseAccess>, userProfile: UserProfile) {
        exercises = loggedExercises
        // With no attached activity, the list is still stored but no adapter is set.
        activity?.let {

            recyclerView.layoutManager = LinearLayoutManager(it)
            // Row clicks go to the presenter together with the row position, so the presenter
            // decides what a click does.
            exerciseListDetailAdapter = WorkoutListDetailsAdapter(it, loggedExercises, userProfile, object : WorkoutListDetailsAdapter.OnClickListener {
                override fun setOnClickListener(workoutDataModel: LoggedExerciseAccess, position: Int) {
                    presenter.handleExerciseClick(workoutDataModel, position)
                }
            })
            // An empty list hides the footer and blanks the equipment label; any entries show the
            // footer.
            if (exercises.isEmpty()) {
                equipmemtUsed?.visibility = View.GONE
                equipmemtUsed?.text = ""
                footerLayout.visibility = View.GONE
            } else {
                footerLayout.visibility = View.VISIBLE
            }
            recyclerView.adapter = exerciseListDetailAdapter
        }
    }


    private fun createHeader() {
        // Clears old icons first, so each call draws the full accumulated list once.
        equipmentLayout!!.removeAllViews()
        var headerName: String

        if (equipmentArrayList.isNotEmpty()) {
            for (i in equipmentArrayList.indices) {
                // Spaces and then apostrophes are removed before matching, with case kept. For
                // example, "jump rope" becomes "jumprope" and maps to "jumping-rope", while "Jump
                // Rope" becomes "JumpRope", matches nothing and falls to "FB-JumpRope".
                val cats = equipmentArrayList[i].replace(" ", "")
                var category = cats
                if (cats.contains("'")) {
                    category = cats.replace("'", "")
                }
                headerName = when (category) {
                    "dumbbell" -> "workout"
                    "rowing" -> "rowing"
                    "resistanceband" -> "FB-resistancebend"
                    "jumprope" -> "jumping-rope"
                    "resistance band" -> "FB-resistancebend"
                    "swimming" -> "seimming"
                    "stepaerobics" -> "aerobics"
                    "walking" -> "steps-hiking"
                    "cycling" -> "cycling-mountainbiking"
                    "running" -> "running"
                    "treadmill" -> "treadmill"
                    else -> "FB-$category"
                }


                activity?.let {
                    val centeredFontView = CenteredCustomFontView(it)
                    centeredFontView.setBackgroundResource(R.drawable.ic_rounded_count)
                    // Each icon is a square sized by layout_params, with layout_margin on the left
                    // and top, none on the right and twice layout_margin below.
                    val params = LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.layout_params), resources.getDimensionPixelOffset(R.dimen.layout_params))


                    params.setMargins(resources.getDimensionPixelOffset(R.dimen.layout_margin),
                            resources.getDimensionPixelOffset(R.dimen.layout_margin), 0,
                            resources.getDimensionPixelOffset(R.dimen.layout_margin) * 2)

                    centeredFontView.layoutParams = params
                    centeredFontView.textSize = resources.getDimensionPixelSize(R.dimen.workout_exercise_equipment_icon_size).toFloat()
                    centeredFontView.setTextColor(ContextCompat.getColor(it, R.color.white))
                    // If the mapped key has no icon, this falls back to the spaceless name; that
                    // name still has its apostrophes, unlike the name used for matching.
                    if (ArgusIconMap.getInstance().get(headerName).isNotEmpty()) {
                        centeredFontView.text = ArgusIconMap.getInstance().get(headerName)
                    } else {
                        centeredFontView.text = ArgusIconMap.getInstance().get(cats)
                    }
                    equipmentLayout!!.addView(centeredFontView)
                }
            }
        }
    }

    override fun showInsightsView(checkins: ArrayList<CheckIn>) {
        listCheckIns = checkins
        // All insight views start hidden, and only premium users trigger the presenter's
        // calculation; for other users nothing else runs here, so all three stay hidden.
        insightLinearLayout.visibility = View.GONE
        insightView.visibility = View.GONE
        workoutDays.visibility = View.GONE

        if (presenter.isPremium())
            presenter.heightAndTextForWorkoutPremiumUser(checkins)
    }


    companion object {
        /**
         * Argument key read by analyzeArguments for the custom photo.
         */
        const val CUSTOM_PHOTO = "CUSTOM_PHOTO"
        /**
         * Returned by getDetailFragmentTag to identify this detail section.
         */
        val TAG = "WorkoutExercisesListFragment"
    }

}
