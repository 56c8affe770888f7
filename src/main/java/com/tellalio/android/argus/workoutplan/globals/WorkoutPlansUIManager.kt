package com.tellalio.android.argus.workoutplan.globals

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Environment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment
import com.tellalio.android.argus.workoutplan.PlanFreePlanFragment
import com.tellalio.android.argus.workoutplan.PlanLoadPagerFragment
import com.tellalio.android.argus.workoutplan.PlanSubscriptionFragment
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity
import com.tellalio.android.argus.workoutplan.WorkoutPlanCompositeFragment
import com.tellalio.android.argus.workoutplan.WorkoutPlanFragmentActivity
import com.tellalio.android.argus.workoutplan.data.DatabaseScript
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout
import com.tellalio.android.argus.workoutplan.nonpremium.PlanNonPremiumFragment
import com.tellalio.android.argus.workoutplan.nonpremium.UpgradeWorkoutPlans
import com.tellalio.android.argus.workoutplans.onboardings.SelectWeekPlanFragment

import java.io.File
import java.io.IOException

/**
 * Process-wide singleton. It keeps the application context for resources and preferences, plus the
 * first activity it was given, which dialogs, permission requests and launches need.
 */
class WorkoutPlansUIManager private constructor(context: Context) {
  private val mApplicationContext: Context
  var changeListener: FragmentContainer? = null
  private val mSharedPreferences: SharedPreferences
  private var mcontextActivity: Activity? = null
  private var mProgressDialog: ProgressDialog? = null
  private var workoutPlanShown = false

  fun setUIChangeListener(listener: FragmentContainer?) {
    changeListener = listener
  }

  private fun getActiveFragment(): Fragment? {
    // Precondition: changeListener must be set before any plan screen logic runs, or this throws.
    return changeListener!!.currentFragment
  }

  /**
   * True when nothing is shown yet, when one of the plan screens (or any BaseFragment) is on top,
   * or when WorkoutPlansManager.reloadPlan is set. Only then may the plan screen be swapped.
   */
  private val isPlanFragment: Boolean
    private get() {
      val frag: Fragment? = getActiveFragment()
      return (frag == null || frag is PlanNonPremiumFragment || frag is PlanSubscriptionFragment
          || frag is PlanLoadPagerFragment || frag is PlanFreePlanFragment
          || frag is CalendarOverviewFragment || frag is UpgradeWorkoutPlans
          || frag is WorkoutPlanCompositeFragment || frag is SelectWeekPlanFragment
          || frag is BaseFragment || WorkoutPlansManager.reloadPlan)
    }


  /*
   * This method checks if the user has active subscription or not
   * and updates the program mode accordingly; when offline the free play mode is used
   */
  private fun showPlan() {
    // Online and on a plan screen: ask for the subscription. Offline: free play is forced whatever
    // is on screen. Online but on another screen: nothing changes.
    if (InternetReachabilityManager.isOnline() && isPlanFragment) {
      // isPremium must be non-null here, since it is unwrapped.
      ProgramEngine.getInstance().getSubscription(changeListener!!.isPremium!!,
          object : ProgramEngine.SubscriptionListener {
            override fun success(hasSubscription: Boolean) {
              WorkoutPlansPreferences.getInstance().setFreePlayMode(!hasSubscription)
              updateProgramMode()
            }

            // A failed subscription lookup is treated the same as having no subscription.
            override fun failure(error: Exception) {
              WorkoutPlansPreferences.getInstance().setFreePlayMode(true)
              updateProgramMode()
            }
          }, mApplicationContext)
    } else if (!InternetReachabilityManager.isOnline()) {
      WorkoutPlansPreferences.getInstance().setFreePlayMode(true)
      updateProgramMode()
      ToastUtils.makeInfoToast(mApplicationContext,
          mApplicationContext.getString(R.string.no_internet), 1).show()
    }
  }

  /*
   * We need this method to retrieve user information because otherwise we won't be able to know
   * what plan type the user object is referencing
   *
   * In case if a user has a calendar plan type we need to redirect them to a proper plan fragment
   */
  fun updateProgramMode() {
    val userProfileRetriever = UserProfileRetriever()
    userProfileRetriever.setRetrieveListener(object : UserProfileRetriever.UserRetrieveListener {
      override fun onRetrieved(userProfile: UserProfile) {
        updateProgramWithUserProfile(userProfile)
      }
    })
    userProfileRetriever.retrieveFromProfileRepository()
  }

  private fun determineIsRegularPlanType(userProfile: UserProfile): Boolean {
    // A missing plan type is treated as an empty string, which never matches "regular".
    val planTypeString: String =
      userProfile.workoutPlanType ?: ""
    var isRegularPlanType = planTypeString.equals(REGULAR_PLAN_TYPE,
        ignoreCase = true)
    // Empty (or missing) plan type, an active subscription and an existing program together still
    // count as regular.
    if (WorkoutPlansPreferences.getInstance().isSubscribed && planTypeString.length == 0
      && WorkoutPlansManager.getInstance().program != null
    ) {
      // Subscribed users without a plan type who already have a program get the regular plan
      isRegularPlanType = true
    }
    return isRegularPlanType
  }

  private fun updateProgramWithUserProfile(userProfile: UserProfile) {
    val isRegularPlanType = determineIsRegularPlanType(userProfile)
    // WorkoutPlanActivity picks its own screen. On this branch the progress dialog is left for it
    // to handle.
    if (mcontextActivity is WorkoutPlanActivity) {
      val wpa: WorkoutPlanActivity = mcontextActivity as WorkoutPlanActivity
      wpa.updateProgramMode()
    } else {
      if (isPlanFragment) {
        // free play: free plan / calendar for subscribers, upgrade screens otherwise
        if (WorkoutPlansPreferences.getInstance().isFreePlayMode) {
          if (WorkoutPlansPreferences.getInstance().isSubscribed) {
            if (isRegularPlanType) {
              replaceFragmentIfNeeded(
                PlanFreePlanFragment.TAG,
                { replaceWithPlanFreePlanFragment() })
            } else {
              replaceFragmentIfNeeded(
                CalendarOverviewFragment.TAG,
                { replaceWithCalendarOverviewFragment() })
            }
          } else {
            if ("CM" == "ihr") {
              replaceFragmentIfNeeded(UpgradeWorkoutPlans.TAG,
                  { replaceWithUpgradeWorkoutPlansFragment() })
            } else {
              replaceFragmentIfNeeded(PlanNonPremiumFragment.TAG,
                  { replaceWithPlanNonPremiumFragment() })
            }
          }
        } else {
          // regular plan
          if (isRegularPlanType) {
            replaceFragmentIfNeeded(
              PlanSubscriptionFragment.TAG,
              { replaceWithPlanSubscriptionFragment() })
          } else {
            replaceFragmentIfNeeded(
              CalendarOverviewFragment.TAG,
              { replaceWithCalendarOverviewFragment() })
          }
        }
      }
      hideProgress()
    }
  }

  private fun replaceWithPlanSubscriptionFragment() {
    val subscriptionFragment: PlanSubscriptionFragment = PlanSubscriptionFragment()
    subscriptionFragment.setValue(mApplicationContext.getString(R.string.premium_plans))
    changeListener!!.onReplaceFragment(subscriptionFragment, PlanSubscriptionFragment.TAG)
  }

  /**
   * Replaces only when no fragment with this tag exists or the existing one is being removed or is
   * detached. This keeps a repeat mode update from stacking the same screen again. With no
   * fragment manager, the lookup yields null and the replace always runs.
   */
  private fun replaceFragmentIfNeeded(tag: String, onShouldReplace: () -> Unit) {
    val fragmentManager: FragmentManager? = changeListener!!.fragmentManager
    val fragmentByTag: Fragment? = fragmentManager?.findFragmentByTag(tag)
    if (fragmentByTag != null) {
      if (fragmentByTag.isRemoving || fragmentByTag.isDetached) {
        onShouldReplace()
      }
    } else {
      onShouldReplace()
    }
  }

  private fun replaceWithPlanNonPremiumFragment() {
    val planNonPremiumFragment: PlanNonPremiumFragment = PlanNonPremiumFragment()
    changeListener!!.onReplaceFragment(planNonPremiumFragment, PlanNonPremiumFragment.TAG)
  }

  private fun replaceWithUpgradeWorkoutPlansFragment() {
    val upgradeWorkoutPlansFragment: UpgradeWorkoutPlans = UpgradeWorkoutPlans()
    changeListener!!.onReplaceFragment(upgradeWorkoutPlansFragment, UpgradeWorkoutPlans.TAG)
  }

  private fun replaceWithCalendarOverviewFragment() {
    val calendarOverviewFragment: CalendarOverviewFragment = CalendarOverviewFragment()
    changeListener!!.onReplaceFragment(calendarOverviewFragment, CalendarOverviewFragment.TAG)
  }

  private fun replaceWithPlanFreePlanFragment() {
    val freePlanFragment: PlanFreePlanFragment = PlanFreePlanFragment()
    changeListener!!.onReplaceFragment(freePlanFragment, PlanFreePlanFragment.TAG)
  }

  private fun hideProgress() {
    // The reference is cleared only after a dismiss. A dialog that exists but is not showing is
    // kept, so showDialog will not make a second one.
    if (mProgressDialog != null && mProgressDialog!!.isShowing) {
      mProgressDialog!!.dismiss()
      mProgressDialog = null
    }
  }

  /**
   * Interface used to implement a base fragment container on Activity.
   * Inner fragments on this activity will work only interacting through this
   * interface with this parent container
   */
  interface FragmentContainer {
    /**
     * Replace the current fragment on the activity
     *
     * @param frag fragment to replace current
     */
    fun onReplaceFragment(frag: BaseFragment)

    /**
     * Replace the current fragment using the given tag
     *
     * @param frag fragment to replace
     * @param tag  tag of the fragment
     */
    fun onReplaceFragment(frag: BaseFragment, tag: String)

    /**
     * Called when the required permission was not granted
     */
    fun onPermissionDisAllowed()

    /**
     * @return current Fragment from backstack
     */
    val currentFragment: Fragment?

    /**
     * @return true is current user is premium
     */
    val isPremium: Boolean?

    /**
     * @return true if banner should be displayed on the top of the current screen
     */
    fun shouldShowNewPlanBanner(): Boolean?
    val fragmentManager: FragmentManager?
  }


  /*
     * Here we are listening for a completion to create database tables
     * Once database tables are created - we save it into shared preferences variable SAVEDB
     * Also call showPlan() to show the right plan depending on where the user is.
     */
  private inner class CreateDBTask :
    AsyncTask<Int?, Int?, Long>() {
    override fun onPreExecute() {
      super.onPreExecute()
      // Set on the main thread before the background work starts. A second permission callback
      // then sees it and does not start another creation task. The flag lives in the companion, so
      // it outlives clear().
      sDatabaseWasCreated = true
    }

    override fun doInBackground(vararg ints: Int?): Long {
      DatabaseScript(mApplicationContext).generateDBTables()
      return 1L
    }

    override fun onProgressUpdate(vararg progress: Int?) {}
    /**
     * Runs on the main thread. SAVEDB is persisted, so later launches go straight to showPlan
     * without rebuilding tables.
     */
    override fun onPostExecute(result: Long) {
      createDB_Finished()
      val editor: SharedPreferences.Editor = mSharedPreferences.edit()
      editor.putBoolean(SAVEDB, true)
      editor.apply()
      hideProgress()

      showPlan()
    }
  }

  /*
   * This method tries to create the fitness directory on the external storage
   * Then it creates a .nomedia file so its files are not picked up by the media scanner
   */
  fun createDB_Finished() {
    // let's create the fitness directory
    val root: File = Environment.getExternalStorageDirectory()
    // For example, a root of /storage/emulated/0 and a resource value of fitness give
    // /storage/emulated/0/fitness. mkdir creates only the last segment, and its result is not
    // checked.
    val fitnessRootPath: String = root.absolutePath + File.separator + mApplicationContext.resources.getString(
        R.string.fitness_root_path)
    val path: File = File(fitnessRootPath)
    if (!path.exists()) {
      path.mkdir()
    }

    // keeps the media scanner out of this directory
    val ignoreMediaPath: String = fitnessRootPath + File.separator + ".nomedia"
    val file: File = File(ignoreMediaPath)
    if (!file.exists()) {
      try {
        // Failure is only logged; the directory is still used without the marker file.
        file.createNewFile()
      } catch (e: IOException) {
        Log.e(TAG, "IOException", e)
      }
    }
  }

  var currentWorkout: DataProgramWorkout? = null

  /**
   * Present or push fragment
   *
   * @param frag           - fragment to present or push
   * @param addToBackStack true to add to back stack
   */
  fun presentOrPushFragment(
    frag: BaseFragment, addToBackStack: Boolean,
    activity: Activity?
  ) {
    // Only the first activity is kept. Later ones are ignored until clear() runs.
    if (mcontextActivity == null) {
      mcontextActivity = activity
    }
    if (changeListener != null) {
      // Without back stack the current fragment is replaced in place. With back stack a new
      // WorkoutPlanFragmentActivity is started, and only the fragment's simple class name is
      // passed.
      if (!addToBackStack) {
        changeListener!!.onReplaceFragment(frag)
      } else if (mcontextActivity != null) {
        val intent: Intent = Intent(mcontextActivity!!, WorkoutPlanFragmentActivity::class.java)
        intent.putExtra(
            "fragmentName", frag.javaClass.simpleName)
        mcontextActivity!!.startActivity(intent)
      }
    } else {
      // Without a listener, pushing works only when the stored activity is a WorkoutPlanActivity;
      // otherwise the fragment is dropped.
      if (mcontextActivity is WorkoutPlanActivity) {
        val wpa: WorkoutPlanActivity = mcontextActivity as WorkoutPlanActivity
        wpa.push(frag, true)
      }
    }
  }

  /*
     * Whenever a premium status was refreshed we redraw our current workout fragment
     */
  fun refreshPremium() {
    // Redraws only screens that were already shown once; before that, a premium refresh does
    // nothing.
    if (workoutPlanShown) {
      showWorkoutPlans()
    }
  }

  /*
     * Prepare UI for EXISTING workout plans
     */
  fun showExistingWorkoutPlans() {
    if (changeListener == null) {
      return
    }

    // The placeholder screen is set only on the first call. Later calls keep whatever the mode
    // logic last chose.
    if (!workoutPlanShown) {
      replaceWithUpgradeWorkoutPlansFragment()
    }
    workoutPlanShown = true
    // Needs a stored activity; it is unwrapped here.
    PermissionsHandler.withContextOf(mcontextActivity!!).tryToObtain(
        Permissions.Preset.EXTERNAL_STORAGE, Permissions.Preset.EXTERNAL_STORAGE
        .behavingAsUsual()
        .withRationale(
            R.string.workout_plans_permission_popup_message,
            R.string.workout_plans_permission_popup_title), object : IfGrantedThen {
      override fun run() {
        // Tables already built: pick the plan now. Tables not built and no task started: build
        // them first; onPostExecute then calls showPlan. A task already running: do nothing,
        // because its completion will show the plan.
        if (mSharedPreferences.getBoolean(SAVEDB, false)) {
          showPlan()
        } else if (!sDatabaseWasCreated) {
          showDialog()
          val createDBTask: CreateDBTask = CreateDBTask()
          createDBTask.execute(1)
        }
      }
    }, object : IfNotGrantedThen {
      override fun run() {
        changeListener!!.onPermissionDisAllowed()
      }
    })
  }

  fun showWorkoutPlans() {
    if (changeListener == null) {
      return
    }

    if (!workoutPlanShown) {
      replaceWithPlanNonPremiumFragment()
    }
    workoutPlanShown = true
    PermissionsHandler.withContextOf(mcontextActivity!!).tryToObtain(
        Permissions.Preset.EXTERNAL_STORAGE, Permissions.Preset.EXTERNAL_STORAGE
        .behavingAsUsual()
        .withRationale(
            R.string.workout_plans_permission_popup_message,
            R.string.workout_plans_permission_popup_title), object : IfGrantedThen {
      override fun run() {
        if (mSharedPreferences.getBoolean(SAVEDB, false)) {
          showPlan()
        } else if (!sDatabaseWasCreated) {
          showDialog()
          val createDBTask: CreateDBTask = CreateDBTask()
          createDBTask.execute(1)
        }
      }
    }, object : IfNotGrantedThen {
      override fun run() {
        changeListener!!.onPermissionDisAllowed()
      }
    })
  }

  private fun showDialog() {
    // No dialog can be attached to a missing or finishing activity, so the load continues without
    // one.
    if (ContextUtils.isGoneOrFinishing(mcontextActivity)) {
      return
    }
    if (mProgressDialog == null) {
      mProgressDialog = ProgressDialog(mcontextActivity!!)
      mProgressDialog?.setMessage(mApplicationContext.getString(R.string.loading_database))
      mProgressDialog?.show()
      // Not cancelable, so the user cannot dismiss it while tables are still being created.
      mProgressDialog?.setCancelable(false)
    }
  }

  companion object {
    private val TAG: String = WorkoutPlansUIManager::class.java.simpleName
    private const val REGULAR_PLAN_TYPE: String = "regular"

    private var sDatabaseWasCreated = false

    @SuppressLint("StaticFieldLeak")
    private var instance: WorkoutPlansUIManager? = null

    @JvmStatic
    fun initialize(context: Activity?): WorkoutPlansUIManager? {
      // Creates the instance only once. A later non-null activity does not replace the stored one.
      // With a null activity and no instance, this returns null.
      if (context != null && instance == null) {
        instance = WorkoutPlansUIManager(context)
        instance!!.mcontextActivity = context
      }
      return instance
    }

    @JvmStatic
    fun getInstance(): WorkoutPlansUIManager {
      // An instance made here has no activity. Calls that need one work only after initialize or
      // presentOrPushFragment has supplied it.
      if (instance == null) {
        instance = WorkoutPlansUIManager(AppContextProvider.getContext())
      }
      return instance!!
    }

    @JvmStatic
    fun clear() {
      // Drops the activity reference so a new initialize can store a fresh one. The
      // database-created flag and SAVEDB stay as they are.
      if (instance != null) {
        instance!!.mcontextActivity = null
        instance = null
      }
    }

    private const val SAVEDB: String = "saveDB"
  }

  init {
    // The application context outlives any single activity, so resources and preferences stay
    // usable after the activity goes away.
    mApplicationContext = context.applicationContext
    // Mode 0 is MODE_PRIVATE.
    mSharedPreferences = context.getSharedPreferences(
        context.getString(R.string.PREFS_NAME), 0)
  }
}
