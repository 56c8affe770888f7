/*
 * Supplies premium feature items to its view. It prefers the list from
 * AZB.getWorkoutPlanPremiumFeatures and otherwise parses the bundled planfeatures.json asset.
 * onViewReady and onRefreshRequested both rerun the same load. detachView clears the context and
 * swaps in View.NULL, so later loads no longer reach the old fragment.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.content.Context
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.IOException
import java.io.InputStreamReader

class PlanNonPremiumPresenter(private var context: Context?, private var view: PlanNonPremiumContract.View) : PlanNonPremiumContract.Presenter {

    override fun detachView() {
        context = null
        view = PlanNonPremiumContract.View.NULL
    }

    override fun onViewReady() {
        loadAZB()
    }

    override fun onRefreshRequested() {
        loadAZB()
    }

    // Falls back to the bundled asset when no downloaded features are available
    private fun loadAZB() {
        AZB.getWorkoutPlanPremiumFeatures()?.let {
            view.loadPremiumFeatureAdapter(it)
        } ?: run {
            loadJSONFromAsset()?.let {
                view.loadPremiumFeatureAdapter(it)
            }
        }
    }

    /**
     * Returns null when reading fails with an IOException. Otherwise each map in the wrapper's
     * data list becomes one PremiumFeatureItem, keeping the asset's order.
     */
    private fun loadJSONFromAsset(): ArrayList<PremiumFeatureItem>? {
        try {
            val list = JsonReader(InputStreamReader(context?.assets?.open("planfeatures.json"))).use { jsonReader ->
                Gson().fromJson<MapWrapper>(jsonReader, MapWrapper::class.java).data as ArrayList<HashMap<String, Any>>
            }
            return list.map { it -> return@map PremiumFeatureItem(it) }.toCollection(arrayListOf())
        } catch (ex: IOException) {
            ex.printStackTrace();
            return null
        }
    }

    /**
     * Gson target for the asset's top-level object, whose data array holds one map per feature.
     */
    class MapWrapper {
        var data: ArrayList<HashMap<String, Any>>?=null
    }
}
