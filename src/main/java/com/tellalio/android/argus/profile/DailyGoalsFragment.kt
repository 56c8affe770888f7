/*
 * Hosts GoalsFragment as a tagged child inside a plain FrameLayout built in code. The frame's id
 * is generated once and saved in the instance state, so after recreation the restored child goes
 * back into a view with the same id. The child is added only when no fragment with that tag
 * exists, and refresh() detaches and reattaches it.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.goals.GoalsFragment

/**
 * Wizard page with the daily goals (water, steps, consumed calories...): it hosts the goals list
 * ([GoalsFragment]), whose rows open the goal setting of each one.
 */
class DailyGoalsFragment : GoalBaseFragment() {

    companion object {
        private const val GOALS_LIST_TAG = "DAILY_GOALS_LIST"
        private const val CONTAINER_ID_KEY = "DAILY_GOALS_CONTAINER_ID"

        fun newInstance(): Fragment {
            val fragment = DailyGoalsFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private var containerId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The saved id is used only if none was generated yet; if it is still View.NO_ID, a fresh
        // id is generated.
        if (containerId == View.NO_ID) {
            containerId = savedInstanceState?.getInt(CONTAINER_ID_KEY, View.NO_ID) ?: View.NO_ID
        }
        if (containerId == View.NO_ID) containerId = View.generateViewId()
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CONTAINER_ID_KEY, containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped when the child manager has already restored the list, so no second copy is
        // added.
        if (childFragmentManager.findFragmentByTag(GOALS_LIST_TAG) == null) {
            childFragmentManager.beginTransaction()
                .replace(view.id, GoalsFragment.newInstance(), GOALS_LIST_TAG)
                .commit()
        }
    }

    override fun refresh() {
        super.refresh()
        // Re-attaching the goals list makes it build its rows again from the stored goals.
        childFragmentManager.findFragmentByTag(GOALS_LIST_TAG)?.let {
            // commitAllowingStateLoss lets refresh run even after the state was saved; the
            // transaction is then lost if the state is restored.
            childFragmentManager.beginTransaction().detach(it).attach(it).commitAllowingStateLoss()
        }
    }
}
