/*
 * Hosts a single child fragment in child_fragment_container and switches it between the
 * non-premium diabetes education screen and the diabetes calendar. Each resume and each premium
 * status change calls reloadFragment. That method loads the profile and, for a logged-in user,
 * checks coaching premium while the loader is shown. The calendar is picked only when the user has
 * premium access and a curriculum id; otherwise the non-premium screen is used. childFragment
 * records the last child installed, so a reload skips replacing a child with one of the same type.
 */
package com.tellalio.android.argus.plans

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isLoggedIn
import com.tellalio.android.argus.apiAssets.ApiAssetsService
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.workoutplan.nonpremium.UpgradeWorkoutPlans
import io.reactivex.functions.Consumer

open class GlucosePlanCompositeFragment : BaseFragment(), PremiumStatusHandler.PremiumWatcher, Loadable {

    /**
     * This is the last fragment passed to replaceFragment; the type checks in reloadFragment and
     * showFragments read it.
     */
    private var childFragment: Fragment? = null
    var fragment: UpgradeWorkoutPlans = UpgradeWorkoutPlans.newInstance()
    val assetsService: ApiAssetsService = ApiAssetsService.Default()

    /**
     * This is the PremiumStatusHandler observer callback; the new status is not used directly,
     * because reloadFragment reads the premium status again.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        reloadFragment()
    }

    fun getChildFragment(): Fragment? {
        return childFragment
    }

    fun setChildFragment(childFragment: Fragment) {
        this.childFragment = childFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_plan_composite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A placeholder child is installed only when none has been chosen yet; the reloadFragment
        // call in onResume may then swap in the calendar.
        if (childFragment == null) {
            if ("CM" == "ihr") {
                fragment = if (fragment == null) {
                    UpgradeWorkoutPlans.newInstance()
                } else {
                    fragment
                }
                replaceFragment(fragment)
            } else {
                replaceFragment(DiabetesEducationNonPremiumFragment.newInstance())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here means that later premium status changes arrive through update and
        // trigger a reload.
        PremiumStatusHandler.addPremiumObserver(this)
        reloadFragment()
    }

    fun reloadFragment() {
        // Child transactions need an attached fragment whose activity is still running, so the
        // reload stops early otherwise.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return
        }
        val retriever: UserProfileRetriever = UserProfileRetriever()
        retriever.setRetrieveListener(
                { profile ->
                    if (profile.isLoggedIn) {
                        // Decision table: no premium status and no coaching premium shows the
                        // non-premium screen; access plus a curriculum id shows the calendar;
                        // access without a curriculum id also shows the non-premium screen.
                        val consumer : Consumer<Boolean> = Consumer {
                            if (!PremiumStatus.isPremium(UserProfile.getPremiumStatus()) && !it) {
                                showFragments()
                            } else {
                                if (profile.glucosePlanCurriculumId != null) {
                                    // The calendar is already showing, so it is left in place
                                    // rather than recreated.
                                    if (childFragment is DiabetesCalendarFragment) {

                                    } else {
                                        replaceFragment(createDiabetesCalendarFragment())
                                    }
                                } else {
                                    showFragments()
                                }
                            }
                        }
                        // withLoading drives this fragment's loader through Loadable while the
                        // request runs; errors are only logged, and the current child stays as it
                        // is.
                        disposeOnDetach(assetsService.determineHasCoachingPremium().ioSingle().withLoading(this).subscribe(consumer, Consumer { logOnError(it) }))
                    }
                })
        disposeOnDetach(retriever.retrieveCurrentProfile())
    }

    internal fun showFragments() {
        if ("CM" == "ihr") {
            replaceFragment(fragment)
        } else {
            // The non-premium screen is already showing, so no transaction is made.
            if (childFragment is DiabetesEducationNonPremiumFragment) {

            } else {
                replaceFragment(DiabetesEducationNonPremiumFragment.newInstance())
            }
        }
    }

    /**
     * Declared open so subclasses can supply a different calendar fragment for reloadFragment to
     * install.
     */
    protected open fun createDiabetesCalendarFragment(): DiabetesCalendarFragment {
        return DiabetesCalendarFragment.newInstance()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // The check is posted to this thread's looper so that it runs after the attach finishes,
        // at a point when the child may have created its view; only then is the child marked
        // visible.
        Handler().post {
            if (childFragment.view != null) {
                childFragment.userVisibleHint = true
            }
        }
    }

    companion object {
        fun newInstance(): GlucosePlanCompositeFragment {
            return GlucosePlanCompositeFragment()
        }
    }

    fun replaceFragment(frag: Fragment) {
        // Reading childFragmentManager throws when the fragment is not attached, so replacement is
        // skipped in that case.
        if (!isAdded) {
            return
        }
        // Pending child transactions are flushed first; commitNowAllowingStateLoss then applies
        // the replace synchronously, even after state has been saved, so childFragment matches the
        // container as soon as this returns.
        childFragmentManager.executePendingTransactions()
        setChildFragment(frag)
        childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, frag).commitNowAllowingStateLoss()
    }

    override fun setLoadingVisible(visible: Boolean) {
        // view!! requires the fragment's root view, which means the loader can only be toggled
        // between onCreateView and view destruction.
        val bar = view!!.findViewById<ProgressBar>(R.id.loader)
        bar.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
