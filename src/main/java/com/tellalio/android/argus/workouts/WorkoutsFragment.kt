/*
 * Shows a list of workout categories and sends each tap to a screen, an activity or a dialog. Each
 * time the fragment resumes, fillDefaultList rebuilds the list for the current premium status, and
 * a new CategoriesAdapter is attached. The companion POSITION_* values are shared mutable state:
 * fillDefaultList rewrites them to match the list order, and the click listener compares tapped
 * positions against them. Arguments from newInstance decide whether a back arrow appears and
 * whether Top Rated opens as a pushed fragment or as its own activity.
 */
package com.tellalio.android.argus.workouts

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity
import com.tellalio.android.argus.fitnessbuddy.workouts.GymWorkoutActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.KeyguardUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

class WorkoutsFragment : BaseFragment() {
    /**
     * Created in onViewCreated, and logFBEvents dereferences it with !!, so the go-premium clicks
     * rely on the view having been created first.
     */
    private var mEventsLogger: AppEventsLogger? = null
    /**
     * Passed to the adapter unchanged; nothing in this class assigns it, so it stays false.
     */
    private var showDescription = false
    /**
     * Cleared and refilled on every resume, so entries are never duplicated across resumes.
     */
    private val categoriesList = ArrayList<WorkoutCategoriesModel>()
    /**
     * Read from the CAN_PUSH_FRAGMENTS argument, defaulting to true when there are no arguments or
     * the key is missing.
     */
    private var canPushFragments = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_workout_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).setText(R.string.new_fab_workout)
        mEventsLogger = AppEventsLogger.newLogger(activity)

        canPushFragments = arguments?.getBoolean(CAN_PUSH_FRAGMENTS, true) ?: true

        // Only the layout manager is set here; the adapter is attached in onResume because the
        // list depends on premium status, which can change while the fragment is paused.
        requireView().findViewById<View>(R.id.workout_recycler_view).let {
            val recyclerView = it as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(activity)
        }

        // The fitness buddy build shows a different set of categories, so the positions are remapped
        if (APPLICATION_ID.startsWith("com.skyhealth.fitnessbuddyandroid")) {
            POSITION_TOP_RATED = 0
            POSITION_GYM = 1
            POSITION_HOME = 2
            POSITION_TIMER = 3
            POSITION_HISTORY = 4
            POSITION_WORKOUT_PLAN = -1
        }

        initBackArrow()
    }

    /**
     * Visibility of the premium buttons, the list contents and the adapter are all rebuilt here,
     * so returning from the premium screen reflects a new purchase. fillDefaultList must run
     * before setupAdapter so the POSITION_* values match the list the adapter shows.
     */
    override fun onResume() {
        super.onResume()
        premiumListener()
        fillDefaultList()
        val fragmentAdapter = setupAdapter()
        requireView().findViewById<RecyclerView>(R.id.workout_recycler_view).let {
            it.adapter = fragmentAdapter
            fragmentAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Recomputed on every read: true for a premium profile status or for the paid app, either one
     * being enough.
     */
    private val isPremiumUser: Boolean
        get() = PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || PaidFeaturesHelper.isPaidApp()


    /**
     * The listener is an if/else chain over the current POSITION_* values. For example, with the
     * exercise library shown, a tap at position 4 equals POSITION_HISTORY and requests workout
     * history. Without the library, POSITION_LIBRARY is -1, which no adapter position matches, and
     * position 4 becomes GYM.
     */
    private fun setupAdapter(): CategoriesAdapter {

        return CategoriesAdapter(activity!!, categoriesList, showDescription, object : CategoriesAdapter.OnClickListener {
            override fun setOnClickListener(categoriesModel: WorkoutCategoriesModel, position: Int) {
                // Plans open only for premium users; everyone else is logged as a premium page
                // view and sent to the premium screen.
                if (position == POSITION_WORKOUT_PLAN) {
                    if (isPremiumUser) {
                        TellalioEventBus.workoutPlansRequested(context!!)
                    } else {
                        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "Workout Fragment")
                        TellalioEventBus.premiumScreenRequested(context!!)
                    }
                } else if (position == POSITION_TOP_RATED) {
                    logFacebookEvent("Tab2 Top Rated")

                    // Depends on the constructor argument: pushing a TopRatedWorkouts fragment
                    // through parent, or starting TopRatedWorkoutsActivity when pushing is not
                    // allowed.
                    if (canPushFragments) {
                        parent.push(TopRatedWorkouts().apply { setValue("Top Rated Workouts") }, true)
                    } else {
                        TopRatedWorkoutsActivity.start(activity!!)
                    }

                } else if (position == POSITION_GYM) {
                    logFacebookEvent("Tab2 Gym")
                    val intent = Intent(activity, GymWorkoutActivity::class.java)
                    startActivity(intent)
                } else if (position == POSITION_TIMER) {
                    logFacebookEvent("Tab2 Start Workout - Entry")
                    // The definition is looked up by type only to decide in goTo whether the
                    // keyguard alert is needed.
                    val definition = ActivityDefinitionsProvider.getInstance().
                    getActivityForType("activity", "workout")
                    goTo(definition)
                } else if (position == POSITION_LIBRARY) {
                    FitnessBuddyMainActivity.start(activity!!)
                } else if (position == POSITION_HISTORY) {
                    logFacebookEvent("Tab2 Workout History")
                    TellalioEventBus.workoutHistoryRequested(context!!)
                } else if (position == POSITION_HOME) {
                    logFacebookEvent("Tab2 Home")
                    // Home is a placeholder: it shows a non-cancelable dialog that only the OK
                    // button closes.
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("This feature is coming soon!")
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_ok) { dialog, _ -> dialog.dismiss() }
                    val alert = builder.create()
                    alert.show()
                }
            }

        })
    }

    /**
     * Creates a fresh logger per event instead of reusing mEventsLogger.
     */
    private fun logFacebookEvent(eventName: String) {
        AppEventsLogger.newLogger(context).logEvent(eventName)
    }

    /**
     * Premium users get both go-premium views hidden; for others both stay visible and share one
     * click handler.
     */
    private fun premiumListener() {
        val goPremium = isPremiumUser

        requireView().findViewById<RelativeLayout>(R.id.go_premium_btn).visibility = if(goPremium) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.go_premium).visibility = if(goPremium) View.GONE else View.VISIBLE

        requireView().findViewById<RelativeLayout>(R.id.go_premium_btn).setOnClickListener { logFBEvents() }
        requireView().findViewById<View>(R.id.go_premium).setOnClickListener { logFBEvents() }
    }

    /**
     * Logs the premium selection to both analytics loggers before asking the event bus for the
     * premium screen.
     */
    private fun logFBEvents() {
        val bundle = Bundle()
        bundle.putString("Selection Screen", "Workout Menu -  Go Premium")
        mEventsLogger!!.logEvent("AA_Application Premium Select", bundle)

        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "Workout Menu -  Go Premium")
        TellalioEventBus.premiumScreenRequested(context!!)
    }

    /**
     * The arrow shows only when the SHOW_BACK argument is true; a missing bundle or key hides it.
     * Tapping it finishes the whole host activity rather than popping this fragment.
     */
    fun initBackArrow() {
        val argumentsSet = arguments != null && arguments!!.getBoolean(SHOW_BACK, false)
        requireView().findViewById<View>(R.id.toolbar_back_arrow).visibility = if (argumentsSet) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.toolbar_back_arrow).let {
            val view = it as CenteredCustomFontView
            view.text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        }

        requireView().findViewById<View>(R.id.toolbar_back_arrow).setOnClickListener {
            if (activity != null) {
                activity!!.finish()
            }
        }
    }

    /**
     * Both branches request the same "activity"/"workout" screen; when displayKeyguardAlert
     * returns true, the request waits until the dialog's button is pressed.
     */
    private fun goTo(activityDefinition: ActivityDefinition) {
        if (KeyguardUtils.displayKeyguardAlert(activityDefinition)) {
            KeyguardUtils.buildAlertDialog(activity,
                    DialogInterface.OnClickListener { dialog, which ->
                        TellalioEventBus.definedActivityScreenRequested(context!!, "activity", "workout")
                    }).show()
        } else {
            TellalioEventBus.definedActivityScreenRequested(context!!, "activity", "workout")
        }
    }

    /**
     * With APPLICATION_ID as declared, only the com.tellalio.android branch matches, giving PLANS
     * 0, TOP RATED 1, TIMER 2, then LIBRARY 3, HISTORY 4, GYM 5, HOME 6. WORKOUT_PLAN, TOP_RATED
     * and TIMER keep their companion defaults, which already match these indices.
     */
    private fun fillDefaultList() {
        categoriesList.clear()
        val goPremium = isPremiumUser

        // Built up front but added only in the Argus branch, so the fitness buddy list has no
        // plans entry.
        val myPlans = WorkoutCategoriesModel("PLANS", "", R.drawable.plans, goPremium)
        if (APPLICATION_ID.startsWith("com.skyhealth.fitnessbuddyandroid")) {
            categoriesList.add(WorkoutCategoriesModel("TOP RATED", "", R.drawable.top_rated, goPremium))
            categoriesList.add(WorkoutCategoriesModel("GYM", "", R.drawable.gym, goPremium))
            categoriesList.add(WorkoutCategoriesModel("HOME", "", R.drawable.home, goPremium))
            categoriesList.add(WorkoutCategoriesModel(getString(R.string.timer), "", R.drawable.timer, goPremium))
            categoriesList.add(WorkoutCategoriesModel("WORKOUT HISTORY", "", R.drawable.workout_history, goPremium))
        }

        // Every Argus build (this one included) shows the Argus categories.
        if (APPLICATION_ID.startsWith("com.tellalio.android")) {
            categoriesList.add(myPlans)
            categoriesList.add(WorkoutCategoriesModel("TOP RATED", "", R.drawable.top_rated, goPremium))
            categoriesList.add(WorkoutCategoriesModel(getString(R.string.timer), "", R.drawable.timer, goPremium))
            val exerciseLibrary = WorkoutCategoriesModel("EXERCISE LIBRARY", "", R.drawable.library, goPremium)
            // When the library string is empty, the entry is skipped and the later POSITION_*
            // values move up one index to match.
            if (getString(R.string.exercise_library).isNotEmpty()) {
                categoriesList.add(exerciseLibrary)
                POSITION_LIBRARY = 3
                POSITION_HISTORY = 4
                POSITION_GYM = 5
                POSITION_HOME = 6
            } else {
                POSITION_LIBRARY = -1
                POSITION_HISTORY = 3
                POSITION_GYM = 4
                POSITION_HOME = 5
            }
            // These three come after the library entry, so their indices depend on the branch
            // above.
            categoriesList.add(WorkoutCategoriesModel("WORKOUT HISTORY", "", R.drawable.workout_history, goPremium))
            categoriesList.add(WorkoutCategoriesModel("GYM", "", R.drawable.gym, goPremium))
            categoriesList.add(WorkoutCategoriesModel("HOME", "", R.drawable.home, goPremium))
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance and the argument reads in onViewCreated and
         * initBackArrow.
         */
        public const val CAN_PUSH_FRAGMENTS = "can_push_fragments"
        public const val SHOW_BACK = "show_back"

        // Application id of the build this fragment is compiled into
        private const val APPLICATION_ID = "com.tellalio.android.caloriesbuddy"

        /**
         * Both flags default to true, so a bare newInstance() shows the back arrow and allows
         * fragment pushes.
         */
        fun newInstance(showBack: Boolean = true, canPushFragments: Boolean = true): WorkoutsFragment =
                WorkoutsFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(SHOW_BACK, showBack)
                        putBoolean(CAN_PUSH_FRAGMENTS, canPushFragments)
                    }
                }

        /**
         * Companion vars are shared by every instance and rewritten during onViewCreated and
         * fillDefaultList; the click listener reads them at tap time, so they must match the list
         * the adapter is showing.
         */
        var POSITION_WORKOUT_PLAN = 0
        var POSITION_TOP_RATED = 1
        var POSITION_TIMER = 2
        var POSITION_LIBRARY = 3
        var POSITION_HISTORY = 4
        var POSITION_GYM = 5
        var POSITION_HOME = 6

    }
}
