package com.velvaza.secretsauce.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Attaches the view to the view model while the view's activity is started and detaches it when
 * the activity stops; unregisters itself once the activity is destroyed. The view is held weakly
 * so the callbacks never keep a finished screen alive.
 */
class ViewModelAutoLifecycleA(
    private val application: Application,
    view: Any,
    private val viewModel: AttachableViewModel
) : Application.ActivityLifecycleCallbacks {

    private val viewRef = WeakReference(view)
    private var attached = false

    private fun isOurs(activity: Activity): Boolean {
        val view = viewRef.get() ?: return false
        return view === activity || (view is android.view.View && view.context === activity) ||
                (view is androidx.fragment.app.Fragment && view.activity === activity)
    }

    private fun attach() {
        val view = viewRef.get() ?: return
        if (!attached) {
            viewModel.attachView(view)
            attached = true
        }
    }

    private fun detach() {
        if (attached) {
            viewModel.detachView()
            attached = false
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        if (isOurs(activity)) attach()
    }

    override fun onActivityResumed(activity: Activity) {
        if (isOurs(activity)) attach()
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (isOurs(activity)) detach()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (isOurs(activity) || viewRef.get() == null) {
            detach()
            application.unregisterActivityLifecycleCallbacks(this)
        }
    }
}
