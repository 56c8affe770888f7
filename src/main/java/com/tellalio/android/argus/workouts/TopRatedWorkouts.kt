/*
 * Shows a fixed list of eleven workout cards in a RecyclerView, with a toolbar title, a back arrow
 * and go-premium controls. Taps go either to the premium screen or to workout plans, depending on
 * premium state. The view is wired in onViewCreated, and each onStart re-reads premium status,
 * toggles the premium controls and rebuilds the list and adapter, so a status change shows
 * whenever the fragment starts again. A local broadcast receiver lives from onViewCreated to
 * onDestroyView and closes the hosting activity.
 */
package com.tellalio.android.argus.workouts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.legacy.widget.Space
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

class TopRatedWorkouts : BaseFragment() {

    /**
     * Created in onViewCreated. logFBEvents dereferences it with !!, so it may only run after the
     * view exists, which holds because only view click listeners call it.
     */
    private var mEventsLogger: AppEventsLogger? = null

    /**
     * Toolbar text. It must be set through setValue before onViewCreated runs, because only
     * onViewCreated copies it into the toolbar.
     */
    private var mTitle: String = ""

    /**
     * Backing list handed to each new CategoriesAdapter. fillDefaultList clears and refills it, so
     * its contents are replaced, not appended, on every onStart.
     */
    private val categoriesList: ArrayList<WorkoutCategoriesModel> = ArrayList()

    private var showDescription: Boolean = true

    fun newInstance() = TopRatedWorkouts()

    fun getValue() = mTitle

    fun setValue(title: String) {
        mTitle = title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Space>(R.id.space_extra).visibility = View.VISIBLE
        val tv: XMLTypefaceTextView = requireView().findViewById(R.id.activity_with_fragment_toolbar_textview)
        tv.text = getValue()

        mEventsLogger = AppEventsLogger.newLogger(activity)
        // Assigning the LayoutManager to RecyclerView
        val recyclerViewCategories = requireView().findViewById<RecyclerView>(R.id.workout_recycler_view)
        recyclerViewCategories.layoutManager = LinearLayoutManager(activity)
        initBackArrow()

        // Paired with unregisterReceiver in onDestroyView, so the receiver stays active for the
        // whole view lifetime, including while the fragment is stopped.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("video_workouts_choosen"))
    }

    private fun refreshList() {
        fillDefaultList()
        setupCategoryAdapter()

    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the go-premium controls follow the current premium state before
        // the list is rebuilt with the same check.
        setUpPremiumListener()

        refreshList()

    }

    /**
     * True when either the profile's premium status counts as premium or the app is a paid build.
     * It is evaluated on each call, not cached.
     */
    private fun isUserPremium() : Boolean {
        return (PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || PaidFeaturesHelper.isPaidApp())
    }

    private fun setupCategoryAdapter(){
        val adapter = CategoriesAdapter(
            requireActivity(),
            categoriesList,
            showDescription,
            object : CategoriesAdapter.OnClickListener {
                override fun setOnClickListener(
                    categoriesModel: WorkoutCategoriesModel,
                    position: Int
                ) {
                    // fillDefaultList adds 11 entries, so positions 0 through 10 cover every row;
                    // for example, a tap on the last row, 7 MINUTES TWIST at index 10, still
                    // passes. The tapped item and position do not otherwise change which action
                    // runs.
                    if (position in 0..10) {
                        // Non-premium users get analytics and the premium screen; premium users
                        // get a workout plans request through the event bus.
                        if (!isUserPremium()) {
                            logFBEvents("Top Rated Workouts")
                        } else {
                            TellalioEventBus.workoutPlansRequested(requireContext())
                        }
                    }
                }
            })
        val recyclerViewCategories: RecyclerView = requireView().findViewById(R.id.workout_recycler_view)
        recyclerViewCategories.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Logs the premium selection to Facebook with the screen name as a parameter, then logs a
     * CleverTap premium page event with the same name, then asks the event bus to open the premium
     * screen. Callers differ only in the label they pass.
     */
    private fun logFBEvents(selectedScreen: String) {
        val params = Bundle()
        params.putString(WorkoutsActivity.KEY_SELECTION_SCREEN, selectedScreen)
        mEventsLogger!!.logEvent(WorkoutsActivity.AA_APPLICATION_PREMIUM_SELECT, params)
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", selectedScreen)
        val context: Context = requireContext()
        TellalioEventBus.premiumScreenRequested(context)
    }

    private fun setUpPremiumListener() {
        val isPremium =  isUserPremium()

        // Both premium controls are hidden together for premium users and shown together
        // otherwise; for example, a paid build hides both even without a premium profile status.
        requireView().findViewById<RelativeLayout>(R.id.go_premium_btn).visibility = if (isPremium) View.GONE else View.VISIBLE
        requireView().findViewById<CenteredCustomFontView>(R.id.go_premium).visibility= if (!isPremium) View.VISIBLE else View.GONE

        // Listeners are attached whether or not the controls are visible, and both log the same
        // label.
        requireView().findViewById<RelativeLayout>(R.id.go_premium_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                logFBEvents("Top Rated Workout - Go Premium")
            }
        })
        requireView().findViewById<CenteredCustomFontView>(R.id.go_premium).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                logFBEvents("Top Rated Workout - Go Premium")
            }
        })

    }

    fun initBackArrow() {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString())
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setupBackPressed()
            }
        })
    }

    private fun setupBackPressed() {
        // Pop this fragment inside a BaseFragmentActivity, otherwise close the hosting activity
        if (activity is BaseFragmentActivity) {
            parent.pop()
        } else {
            activity?.finish()
        }
    }

    /**
     * Finishes the hosting activity, not just this fragment, when the video workouts broadcast
     * arrives.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "video_workouts_choosen") {
                requireActivity().finish()
            }
        }
    }

    override fun onDestroyView() {
        // Matches the registration in onViewCreated, so a recreated view registers exactly one
        // receiver again.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        super.onDestroyView()
    }
    private fun fillDefaultList() {
        // Premium state is read once, so all 11 entries carry the same flag.
        val isPremium = isUserPremium()
        // Cleared first because this runs on every onStart; without it, each restart would append
        // another 11 entries.
        categoriesList.clear()

        categoriesList.add(
            WorkoutCategoriesModel(
                "ULTIMATE TRANSFORMATION",
                "17 minutes, 110 calories",
                R.drawable.ultimate_transformation,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "AB CRUNCHER",
                "25 minutes, 164 calories",
                R.drawable.ab_cruncher,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "BODY BUILDER",
                "22 minutes, 145 calories",
                R.drawable.body_builder,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "SHOW HOME LEGS",
                "12 minutes 80 calories",
                R.drawable.show_some_legs,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "ROCK HARD CORE",
                "13 minutes, 85 calories",
                R.drawable.rock_hard_core,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "BURN IT ALL OFF",
                "11 minutes, 72 calories",
                R.drawable.burn_it_off,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "EAT.SLEEP.EXERCISE.REPEAT",
                "26 minutes, 174 calories",
                R.drawable.eat_sleep_exercise,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "IRON",
                "12 minutes, 81 calories",
                R.drawable.iron,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "INVINCIBLE",
                "13 minutes, 84 calories",
                R.drawable.invincible,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "KILLER LEGS",
                "26 minutes, 175 calories",
                R.drawable.killer_legs,
                isPremium
            )
        )
        categoriesList.add(
            WorkoutCategoriesModel(
                "7 MINUTES TWIST",
                "7 minutes, 107 calories",
                R.drawable.minute_twist,
                isPremium
            )
        )

    }
}
