/*
 * Shows premium features in a RecyclerView that a PagerSnapHelper pages through and a page
 * indicator tracks. The data comes from a presenter created in onViewCreated, which pushes items
 * back through loadPremiumFeatureAdapter. It does so first from onViewReady, and again whenever a
 * local settingsDownloadedEvent broadcast arrives. Tapping an item opens its plan button url
 * through the deep-link activity. onDestroyView unregisters the receiver and detaches the
 * presenter.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.events.FBLogEventsHelper
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem
import com.kingfisher.easyviewindicator.RecyclerViewIndicator

class PlanNonPremiumFragment : BaseFragment(), PlanNonPremiumContract.View {
    override fun finish() {
    }

    private lateinit var presenter: PlanNonPremiumContract.Presenter

    /**
     * Acts only on the settingsDownloadedEvent action. It relies on presenter being set, which
     * holds because the receiver is registered after the presenter is assigned.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.action == "settingsDownloadedEvent") {
                    presenter.onRefreshRequested()
                }
            }
        }
    }

    /**
     * Replaces both the layout manager and the adapter on every call, so each refresh rebuilds the
     * whole list instead of updating items in place.
     */
    override fun loadPremiumFeatureAdapter(premiumFeatures: ArrayList<PremiumFeatureItem>) {
        requireView().findViewById<RecyclerView>(R.id.featuresList).layoutManager = LinearLayoutManager(activity)
        val premiumFeatureAdapter =
            PremiumFeatureAdapter(
                activity!!,
                premiumFeatures,
                object : PremiumFeatureAdapter.OnClickListener {
                    override fun setOnClickListener(item: PremiumFeatureItem, position: Int) {
                        // With no url, nothing is launched or logged here. When a url exists, the
                        // premium page event is logged before the deep link opens.
                        item.planButton.url?.let {
                            CleverTapEventsLogger().logPremiumPageEvents(
                                "Premium Page Viewed",
                                "Get my plan now")
                            ParseDeepLinkActivity.launchDeepLinkActivity(
                                activity!!,
                                Uri.parse(it)
                            )
                        }
                        // Runs whether or not a url exists, and passes an empty map when the
                        // button carries no analytics.
                        item.planButton.analytics?.let {
                            FBLogEventsHelper(activity).logEvents(it)
                        }
                    }
                })

        requireView().findViewById<RecyclerView>(R.id.featuresList).adapter = premiumFeatureAdapter
        premiumFeatureAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_workout_plan_non_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter =
            PlanNonPremiumPresenter(context, this)
        // The first load runs synchronously inside this call and calls back into
        // loadPremiumFeatureAdapter, which can use requireView because the view already exists in
        // onViewCreated.
        presenter.onViewReady()

        val snapHelperStart: SnapHelper = PagerSnapHelper()
        snapHelperStart.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.featuresList))
        requireView().findViewById<RecyclerViewIndicator>(R.id.pageIndicator)
            .setRecyclerView(requireView().findViewById(R.id.featuresList))

        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(receiver, IntentFilter("settingsDownloadedEvent"))
    }

    override fun onDestroyView() {
        // The receiver is unregistered before the presenter is detached, so a late broadcast
        // cannot trigger a reload against a view that is being torn down.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiver)

        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        @JvmField
        val TAG: String = PlanNonPremiumFragment::class.java.name

        fun newInstance(): MealPlansCompositeFragment {
            return MealPlansCompositeFragment()
        }
    }
}
