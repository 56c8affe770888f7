/*
 * Runs the main screen: four tab pages in a ViewPager that the bottom navigation switches, a
 * floating action menu of shortcuts, and a camera food-detection flow whose result comes back
 * through onActivityResult. onCreate requires a default session, then wires the UI and subscribes
 * to the user profile. The pager gets its adapter only when that profile arrives in onRetrieved.
 * The stored profile is also read later by the premium-gated menu actions. Each onResume
 * re-attaches the page listener that hides the menu on page 2 and asks for rate-us settings to
 * decide whether to show that dialog.
 */
package com.tellalio.android.argus.main_menu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.tellalio.android.argus.LastChanceManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.calories.fragment.FoodDiaryFragment
import com.tellalio.android.argus.calories.widget.BottomNavigationView
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.fab.FabOptionMenuItem
import com.tellalio.android.argus.fab.FloatingActionMenuView
import com.tellalio.android.argus.fab.PremiumOnClickAction
import com.tellalio.android.argus.foodDetection.CaloriesCheckinUpdateFoodDetectionUseCase
import com.tellalio.android.argus.fragment.CalorieSettingsFragment
import com.tellalio.android.argus.fragment.SocialFragment
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment
import com.tellalio.android.argus.preferences.CMPreferencesImpl
import com.tellalio.android.argus.rate.CMRateUsController
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.streak.StreakService
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.Supplier
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.widget.NonSwipableViewPager
import com.tellalio.android.instantheartrate.activity.HealthlineNewsletter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Main screen: hosts the tab pages in a view pager driven by the bottom navigation,
 * plus the floating action menu.
 */
class MainActivity : DisposableActivity(), TechnicalSupportPresenter.Screen {

    // Set from the "FromFBGPlus" intent extra in onRetrieved; when true it can trigger the
    // newsletter screen for a profile with no healthlineArticles value.
    private var isFromFbGPlus = false

    private var streakService: StreakService? = null

    // Created in onRetrieved rather than onCreate, so it stays null until the profile subscription
    // first emits.
    private var pagerAdapter: ViewPagerAdapter? = null

    private var rateUsController: CMRateUsController? = null

    // Kept so hidePlusIcon can remove the previous listener before adding a new one; without it
    // every onResume would stack another listener on the pager.
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    @JvmField
    var showPager = false

    // Holds the rate-us lookups added on each onResume; onDestroy clears it.
    private val disposables = CompositeDisposable()

    // Single instance shared by the shutter button, the food-photo menu item and the startup flag,
    // so detection results always come back to this object in onActivityResult.
    val foodDetectionUseCase = CaloriesCheckinUpdateFoodDetectionUseCase()

    // Small items carry the page index, so tapping item n shows pager page n; the shutter item
    // starts food detection instead of changing page. Set to null in onDestroy.
    private var listener: BottomNavigationView.OnMenuItemClickListener? = object : BottomNavigationView.OnMenuItemClickListener {
        override fun onSmallMenuItemClicked(which: Int) {
            viewPager.currentItem = which
        }

        override fun onShutterItemClicked() {
            foodDetectionUseCase.launchDetectionForResult(this@MainActivity)
        }
    }

    private val preferencesService = CMPreferencesImpl()
    // Defaults to false and is overwritten only when the starting intent has extras (see
    // initArguments).
    private var startFoodDetection = START_FOOD_DETECTION_DEFAULT_VALUE

    // Null until the profile subscription emits; setupFab's supplier reads this field at click
    // time, so menu actions see the latest value.
    private var userProfile: UserProfile? = null

    val checkInCount: Int
        get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a default session the activity closes before any UI or service is created, so
        // nothing below runs.
        if (SessionController.getDefaultSession() == null) {
            finish()
            return
        }

        // Must run before the check below, since startFoodDetection is only read from the intent
        // here.
        initArguments()

        if (startFoodDetection) {
            foodDetectionUseCase.launchDetectionForResult(this)
        }
        streakService = StreakService(this)
        UiUtils.setupFullscreen(this)
        initUi()
        // Attaches the bottom-navigation listener; the adapter assigned here is whatever
        // pagerAdapter holds now, and onRetrieved assigns the real one later.
        setupViewPager()
        main_bottom_navigation.setSelectedItem(TAB_CALORIES)
        streakService!!.onAppOpened()
        streakService!!.startDailyStreakMonitor()
        streakService!!.startDailyReminder()
        LastChanceManager(applicationContext).onCreate(this)

        setupFab()

        // Each emitted profile rebuilds the pager adapter through onRetrieved and may prompt
        // calorie setup.
        disposeOnDestroy(TestProfileRepositoryImpl.getUser().subscribe { userProfile ->
            onRetrieved(userProfile)

            // The budget is truncated to an int before the check, so a budget of 0.7 becomes 0
            // and, if setup is not marked completed, shows the popup; a budget of 1.0 or more
            // never does.
            if ((CaloriesManager.getBudgetCalorie(userProfile).toInt() < 1) && !preferencesService.isCaloriesSetupCompleted) {
                showCalorieSetupPopup()
            }

        })
    }

    private fun initArguments() {
        intent?.extras?.let {
            startFoodDetection = it.getBoolean(START_FOOD_DETECTION_KEY, START_FOOD_DETECTION_DEFAULT_VALUE)
        }
    }

    // Alert with OK and cancel: OK opens GoalWeightSetupActivity, cancel passes no action.
    private fun showCalorieSetupPopup() {
        DialogUtils(this).showAlertDialog(
                getString(R.string.calories_goal_setup_message),
                this,
                getString(R.string.action_ok),
                Runnable {
                    val intent = Intent(activity, GoalWeightSetupActivity::class.java)
                    startActivity(intent)
                },
                getString(R.string.common_cancel))
    }

    private fun setupFab() {
        // Gives the premium actions lazy access to the profile, so a tap before the profile loads
        // passes null to PremiumOnClickAction.
        val userProfileSupplier = Supplier<UserProfile?> { userProfile }
        val menuItems = listOf(
                createCardioFabOption(userProfileSupplier),
                createWorkoutFabOption(userProfileSupplier),
                createBodyWeightFabOption(),
                createWaterFabOption(),
                createSearchFabOption(),
                createFoodPhotoFabOption()
        )
        fab_menu.createViewForMenuItems(menuItems)
    }

    private fun createFoodPhotoFabOption(): FabOptionMenuItem = FabOptionMenuItem(R.string.new_fab_food_photo, "camera", R.color.new_fab_food_photo, Runnable {
        foodDetectionUseCase.launchDetectionForResult(this)
    })

    private fun createSearchFabOption(): FabOptionMenuItem = FabOptionMenuItem(R.string.new_fab_search, "magnifying-glass", R.color.new_fab_search, Runnable {
        ParseDeepLinkActivity.launchDeepLinkActivity(this, DeepLinkUtils.getAddFoodUri(MealTimeHelper.getMealLabelByTimeOfDay()))
    })

    private fun createWaterFabOption(): FabOptionMenuItem = FabOptionMenuItem(R.string.new_fab_water, "water", R.color.new_fab_water, Runnable {
        ParseDeepLinkActivity.launchDeepLinkActivity(this, DeepLinkUtils.WATER_URI)
    })

    private fun createBodyWeightFabOption(): FabOptionMenuItem = FabOptionMenuItem(R.string.new_fab_body_weight, "weight", R.color.new_fab_weight, Runnable {
        ParseDeepLinkActivity.startDefinedActivity("weight", this)
    })

    // Wrapped in PremiumOnClickAction with the profile supplier, unlike the water, weight, search
    // and photo items, which run their action directly.
    private fun createWorkoutFabOption(supplier: Supplier<UserProfile?>): FabOptionMenuItem =
            FabOptionMenuItem(R.string.new_fab_workout, "workout", R.color.new_fab_workout, PremiumOnClickAction(supplier, this, Runnable {
                ParseDeepLinkActivity.startDefinedActivity("activity", "workout", this)
            }))

    private fun createCardioFabOption(supplier: Supplier<UserProfile?>): FabOptionMenuItem =
            FabOptionMenuItem(R.string.new_fab_cardio, "location", R.color.new_fab_cardio, PremiumOnClickAction(supplier, this, Runnable {
                startActivity(Intent(this, SelectMovableActivity::class.java))
            }))

     fun initUi() {
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
    }

     // Sets the offscreen limit to 3 so, with four pages, every page next to the current one can
     // stay alive.
     private fun setupViewPagerAdapter() {
        pagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPager!!.offscreenPageLimit = 3
        viewPager!!.adapter = pagerAdapter
    }

    override fun onResume() {
        super.onResume()
        hidePlusIcon()
        // Each resume starts a new lookup; the map result, or null when the Single fails, goes to
        // setupRater.
        disposables.add(Single.fromCallable { AZB.getTwoStepRater() }
                .compose(SchedulersHelper.computingSingle())
                .subscribe { cmRater, throwable -> setupRater(cmRater) })
    }

    // A null map builds the default controller and shows the dialog without settings; otherwise
    // the same map configures both the controller and the dialog.
    private fun setupRater(cmRater: Map<String, Any>?) {
        rateUsController = if (cmRater != null) {
            CMRateUsController(cmRater)
        } else {
            CMRateUsController()
        }

        if (rateUsController!!.shouldShowRateUsDialog()) {
            if (cmRater != null) {
                rateUsController!!.showRateUsDialog(this, cmRater)
            } else {
                rateUsController!!.showRateUsDialog(this)
            }
        }
    }

    // Back closes the activity directly rather than popping any pager or fragment history.
    override fun onBackPressed() {
        finish()
    }

    private fun hidePlusIcon() {
        pageChangeListener?.let { viewPager!!.removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    // Page 2 (the meal plans page in ViewPagerAdapter) hides the floating menu;
                    // every other page shows it.
                    2 -> fab_menu.visibility = View.GONE
                    else -> fab_menu.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        viewPager!!.addOnPageChangeListener(pageChangeListener!!)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listener, clearing the adapter's fragment cache and disposing subscriptions
        // releases references back to this activity.
        listener = null
        pagerAdapter?.destroy()
        rateUsController?.onDestroy()
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the detection use case.
        foodDetectionUseCase.handleDetectionResult(this, requestCode, resultCode, data)
    }

     fun setupAds() {

    }

     private fun setupViewPager() {
        main_bottom_navigation.setMenuListener(listener)
        viewPager.adapter = pagerAdapter
    }

    fun switchToInstantHeartRateMainFragment() {

    }

    fun switchToPage(index: Int) {
        viewPager!!.currentItem = index
    }

    override fun getActivity(): Activity {
        return this
    }

    fun hasBannerAd(): Boolean {
        return false
    }

    override fun onSaveInstanceState(stateBundle: Bundle) {
        // Before API 24 (N) the framework saves state as usual; on 24 and above this override
        // skips the super call, so no instance state is saved.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            super.onSaveInstanceState(stateBundle)
        }
    }

    private fun onRetrieved(userProfile: UserProfile) {
        this.userProfile = userProfile
        setupViewPagerAdapter()

        // The extra is read only when present, so without it isFromFbGPlus keeps its previous
        // value.
        if (intent.extras != null && intent.extras!!.containsKey("FromFBGPlus")) {
            isFromFbGPlus = intent.extras!!.getBoolean("FromFBGPlus")
        }

        // The newsletter screen opens with the profile's email only when a session exists, the
        // flag is true and healthlineArticles is null.
        if (SessionController.getDefaultSession() != null &&
                isFromFbGPlus &&
                userProfile.healthlineArticles == null) {
            val intent = Intent(this, HealthlineNewsletter::class.java)
            intent.putExtra("email", userProfile.email)
            startActivity(intent)
        }

    }

    // Fragment-state adapter that caches one fragment per position so repeated getItem calls reuse
    // the same instance.
    class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Keyed by page position, so each position maps to at most one fragment; destroy empties
         * it.
         */
        private val fragments: MutableMap<Int, Fragment> = LinkedHashMap()

        fun destroy() {
            fragments.clear()
        }

        /**
         * Creates a fragment only when the cache has none for that position: 0 diary, 1 social, 2
         * meal plans, 3 settings.
         */
        override fun getItem(position: Int): Fragment {
            Log.d(TAG, "Calling getItemFor: $position")

            var fragment = fragments[position]

            when (position) {
                TAB_CALORIES -> if (fragment == null) {
                    fragment = FoodDiaryFragment.newInstance()
                }

                1 -> if (fragment == null) {
                    fragment = SocialFragment.newInstance()
                }

                2 -> if (fragment == null) {
                    fragment = MealPlansCompositeFragment.newInstance()
                }

                3 -> if (fragment == null) {
                    fragment = CalorieSettingsFragment.newInstance()
                }
            }

            // Positions outside 0..3 leave fragment null and the !! throws; getCount limits the
            // pager to these four.
            fragments[position] = fragment!!

            return fragment
        }

        /**
         * Looks up the cached position of the object: positions 2 and 3 return POSITION_NONE, so
         * they are recreated on a data-set change, while 0, 1 and uncached objects (-1) stay
         * unchanged.
         */
        override fun getItemPosition(obj: Any): Int {
            val index = getFragmentIndex(obj)
            return if (index < -1 || index > 1) {
                PagerAdapter.POSITION_NONE
            } else {
                PagerAdapter.POSITION_UNCHANGED
            }
        }

        /**
         * Matches by reference identity and returns the first key found, or -1 when the object is
         * not cached.
         */
        private fun getFragmentIndex(obj: Any): Int {
            for ((key, value) in fragments) {
                if (obj === value) {
                    return key
                }
            }
            return -1
        }

        override fun getCount(): Int {
            return 4
        }

    }

    companion object {

        private const val TAB_CALORIES = 0

        const val INTENT_PARAM_ACTIVE_TAB_KEY = "active tab"

        const val INTENT_PARAM_ACTIVE_TAB_VALUE_NEWS_FEED = "news feed"

        const val INTENT_PARAM_ACTIVE_TAB_VALUE_MY_ACTIVITY = "my activity"

        const val INTENT_PARAM_ACTIVE_TAB_VALUE_DISCOVER = "discover"

        private const val START_FOOD_DETECTION_KEY = "START_FOOD_DETECTION_KEY"
        private const val START_FOOD_DETECTION_DEFAULT_VALUE = false

        const val INTENT_PARAM_ACTIVE_DRAWER_KEY = "active drawer"

        const val INTENT_PARAM_ACTIVE_DRAWER_VALUE_NOTIFICATIONS = "notifications"

        const val INTENT_PARAM_ACTIVE_DRAWER_VALUE_MENU = "menu"

        /**
         * Adds the tab under MENU_TAB; the return type is nullable although the private builder
         * always returns an intent.
         */
        @JvmStatic
        fun createStartingIntent(context: Context, tab: Int): Intent? {
            return createStartingIntent(context).putExtra(MENU_TAB, tab)
        }

        @JvmStatic
        fun start(context: Context, tab: Int) {
            val intent = createStartingIntent(context)
            intent!!.putExtra(MENU_TAB, tab)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context) {
            val intent = createStartingIntent(context)
            intent!!.putExtra(MENU_TAB, TAB_CALORIES)
            context.startActivity(intent)
        }


        @JvmStatic
        fun startWithFlags(context: Context, flags: Int) {
            val intent = createStartingIntent(context)
            // Uses DEFAULT_TAB, which equals TAB_CALORIES (0).
            intent!!.putExtra(MENU_TAB, DEFAULT_TAB)
            intent.flags = flags
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithFlags(context: Context, flags: Int, extras: Bundle) {
            // Unlike the overload above, no MENU_TAB is added, so the tab comes only from the
            // given extras.
            val intent = createStartingIntent(context)

            intent!!.flags = flags
            intent.putExtras(extras)
            context.startActivity(intent)
        }

        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        private const val DEFAULT_TAB = 0

        private const val TAG = "MainActivity"

        @JvmStatic
        var referrerValue = ""

        fun startWithUpgradeStarterKit(activity: Activity, mainScreenIntentExtras: Bundle) {
            throw RuntimeException("Not implemented for this app.")
        }

        fun startWithFoodDetection(activity: Activity) {
            activity.startActivity(createFoodDetectionStartingIntent(activity))
        }

        /**
         * The true flag is read back by initArguments, which makes onCreate launch detection right
         * away.
         */
        private fun createFoodDetectionStartingIntent(activity: Activity): Intent {
            val intent = createStartingIntent(activity);
            intent.putExtra(START_FOOD_DETECTION_KEY, true)
            return intent;
        }

        const val MENU_TAB = "menuTab"
        const val LAUNCHED_FROM = "LaunchedFrom"
    }

}
