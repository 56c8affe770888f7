/*
 * Base for main-screen activities: it creates a CompositeDisposable in onCreate, disposes it in
 * onDestroy, and reads an optional LAUNCHED_FROM extra. The companion holds intent keys for
 * choosing tabs and drawers, plus a start helper. That helper sends the user to authentication
 * when there is no default session, and otherwise to MainActivity.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.onboarding.ArgusParameters
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.JvmStatic

@Suppress("LeakingThis")
abstract class BaseMainActivity : BaseCommonActivity() {

    /**
     * Valid only from super.onCreate here until onDestroy; subclasses touching it earlier get an
     * UninitializedPropertyAccessException.
     */
    protected lateinit var disposables: CompositeDisposable
    open val checkInCount: Int = 0

    @JvmField
    var showPager: Boolean = false

    /**
     * Stays "" when the extra is absent; set from the intent extra in onCreate, and may then
     * become null.
     */
    @JvmField
    protected var launchedFrom: String? = ""

    open fun hasBannerAd(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()
        val extras = intent.extras
        if (extras != null) {
            // The containsKey guard keeps the "" default when the key is missing, rather than the
            // null getString would give.
            if (extras.containsKey(LAUNCHED_FROM)) {
                launchedFrom = extras.getString(LAUNCHED_FROM)
            }
        }
    }


    override fun onDestroy() {
        // Subscriptions are disposed before the base class tears down.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {

        @JvmStatic
        var referrerValue: String = ""


        /**
         * Support intents to jump to different activity tabs
         */

        const val INTENT_PARAM_ACTIVE_TAB_KEY = "active tab"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_MY_ACTIVITY: String = "my activity"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_NEWS_FEED: String = "news feed"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_DISCOVER: String = "discover"
        const val INTENT_PARAM_ACTIVE_DRAWER_KEY = "active drawer"
        const val INTENT_PARAM_ACTIVE_DRAWER_VALUE_MENU: String = "menu"
        const val INTENT_PARAM_ACTIVE_DRAWER_VALUE_NOTIFICATIONS: String = "notifications"

        /**
         * With no default session it opens authentication with clear-task, new-task and
         * no-animation params and marks first launch as done. With a session it opens MainActivity
         * with flags that clear the existing task, so MainActivity becomes its only screen.
         */
        @JvmStatic
        fun start(context: Context) {
            val argusParameters = ArgusParameters(context)
            if (SessionController.getDefaultSession() == null) {
                AuthenticationActivity.start(
                    context,
                    AuthenticationActivity.Params.CLEAR_TASK,
                    AuthenticationActivity.Params.NEW_TASK,
                    AuthenticationActivity.Params.NO_ANIMATION
                )
                // The first-launch flag is cleared only on the no-session path.
                argusParameters.setIsFirstLaunch(false)
            } else {
                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun start(context: Context, tab: Int) {
        }

        const val SHOW_DIALOG: String = "ShowDialog"
        const val LAUNCHED_FROM: String = "LaunchedFrom"
    }
}
