/*
 * Hosts a single child fragment in child_fragment_container and keeps a reference to it in
 * childFragment. The first time the view is created it installs an empty PlaceholderFragment. If
 * the child manager already holds a fragment there, as after recreation, that fragment is reused
 * instead. Callers swap the child through replaceFragment, which commits synchronously.
 */
package com.tellalio.android.argus.workoutplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragment

class WorkoutPlanCompositeFragment : BaseFragment() {
    var childFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_plan_composite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reusing a restored child keeps a fresh placeholder from replacing it.
        val existing = childFragmentManager.findFragmentById(R.id.child_fragment_container)
        if (existing != null) {
            childFragment = existing
            return
        }
        val f = PlaceholderFragment()
        childFragment = f
        with(childFragmentManager.beginTransaction()) {
            replace(R.id.child_fragment_container, f).commitAllowingStateLoss()
        }
    }

    fun replaceFragment(frag: Fragment?, tag:String? = null) {
        // A detached fragment cannot use its childFragmentManager, so the call does nothing.
        if (!isAdded) return

        // Flushes pending work such as the placeholder's asynchronous commit, so it cannot run
        // after this replacement and overwrite it.
        childFragmentManager.executePendingTransactions()

        childFragment = frag

        with(childFragmentManager.beginTransaction()) {
            // A non-null tag lets the child be found later with findFragmentByTag.
            if(tag == null){
                replace(R.id.child_fragment_container, frag!!).commitNowAllowingStateLoss()
            } else {
                replace(R.id.child_fragment_container, frag!!, tag).commitNowAllowingStateLoss()
            }
        }
    }

    /** The empty screen shown until the plan screen is chosen. */
    class PlaceholderFragment : BaseFragment()
}
