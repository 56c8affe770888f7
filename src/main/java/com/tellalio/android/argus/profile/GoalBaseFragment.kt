package com.tellalio.android.argus.profile

import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment

/**
 * One page of the goal-setup wizard ([ProfileGoalsActivity]). The wizard calls [saveGoal] when the
 * user leaves the page (Next or Back) and [refreshWhenReady] when the page is shown with a known profile.
 */
abstract class GoalBaseFragment : DisposableFragment() {

    /** Where the pages read the signed-in user's profile and store the goals they set in it. */
    protected val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    /**
     * Stores the page's goal. Subclasses write their value and call super, which closes the
     * keyboard a text field may have opened.
     */
    open fun saveGoal() {
        activity?.let { KeyboardUtils.hideKeyboard(it) }
    }

    /**
     * Reloads the page's goal from the goal store. Subclasses read their goal and call super.
     */
    open fun refresh() {
        view?.invalidate()
    }

    /** Set when the wizard asks for a refresh before the pager has made the page's view. */
    private var refreshWhenStarted = false

    /** Refreshes the page now if it has its view, or else once it is started. */
    fun refreshWhenReady() {
        if (view != null) refresh() else refreshWhenStarted = true
    }

    override fun onStart() {
        super.onStart()
        if (refreshWhenStarted) {
            refreshWhenStarted = false
            refresh()
        }
    }
}
