/*
 * Shows a list of activity definitions filtered by mode and handles a tap on one in one of two
 * ways: it returns the definition to the caller, or it opens a check-in deep link. Callers launch
 * it through the companion's startForResult overloads, which set the extras that the two lazy
 * flags read. onCreate copies the provider's definitions, filters them through an Rx chain and
 * hands the matches, with the shared click listener, to the content view group. The listener
 * checks first whether a keyguard alert is needed, and confirming that alert always leads to the
 * deep link.
 */
package com.tellalio.android.argus.main_menu

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.utils.KeyguardUtils
import com.tellalio.android.argus.utils.WindowUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup
import io.reactivex.Observable
import io.reactivex.functions.Predicate

class SelectMovableActivity : DisposableActivity() {

    companion object {
        const val START_FOR_RESULT = "modeStartForResult"
        const val MODE_EXERCISE_ACTIVITY = "modeExerciseActivity"
        const val ACTIVITY_DEFINITION = "activityDefinition"

        /**
         * Both overloads build the same intent; exercise mode defaults to true, so a caller must
         * pass false to get the GPS-capable list.
         */
        fun startForResult(context: Activity, code: Int, modeExercise: Boolean = true) {
            context.startActivityForResult(
                createIntent(context, modeExercise),
                code
            )
        }

        fun startForResult(fragment: Fragment, code: Int, modeExercise: Boolean = true) {
            fragment.startActivityForResult(
                createIntent(fragment.requireContext(), modeExercise),
                code
            )
        }

        private fun createIntent(context: Context, modeExercise: Boolean): Intent {
            return Intent(context, SelectMovableActivity::class.java)
                .apply {
                    putExtra(START_FOR_RESULT, true)
                    putExtra(MODE_EXERCISE_ACTIVITY, modeExercise)
                }
        }
    }

    /**
     * False when the screen is started without the companion helpers, so a tap then opens the deep
     * link instead of setting a result.
     */
    val startForResultMode: Boolean by lazy {
        intent.getBooleanExtra(START_FOR_RESULT, false)
    }

    /**
     * Defaults to true when the extra is absent, matching the startForResult default.
     */
    val modeExcerciseActivity: Boolean by lazy {
        intent.getBooleanExtra(MODE_EXERCISE_ACTIVITY, true)
    }

    /**
     * Keyguard flags are added once the window is attached and cleared before it detaches, so they
     * apply only while the window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WindowUtils.addKeyguardFlags(window)
    }

    override fun onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(window)
        super.onDetachedFromWindow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_full_user_activity)

        ButterKnife.bind(this)

        // toList copies the provider's collection before the stream iterates it.
        val inputList = ActivityDefinitionsProvider.getInstance().activities.toList()
        // The filtered list arrives as a single emission; errors go to logOnError, and the
        // subscription is disposed when the activity is destroyed.
        Observable.fromIterable(inputList)
            .filter(getFilterFunction())
            .toList()
            .subscribe({ fullUserActivities ->
                val activityDefinitionViewGroup = findViewById<ActivityDefinitionViewGroup>(R.id.content)!!
                activityDefinitionViewGroup.insertDataIntoLayout(fullUserActivities, activityClick)
            }, logOnError)
            .disposeOnDestroy()

        findViewById<ActivityDefinitionViewGroup>(R.id.content)?.setHeaderVisibility(View.GONE)
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color))
        initToolbar()
    }

    // Exercise mode lists definitions of type "activity", otherwise the GPS-capable ones
    private fun getFilterFunction(): Predicate<ActivityDefinition> {
        return if (modeExcerciseActivity) {
            Predicate { it.type == "activity" }
        } else {
            Predicate { it.isGPSAvailable }
        }
    }

    /**
     * Relies on the tapped view's tag holding an ActivityDefinition; any other tag makes the cast
     * throw.
     */
    private val activityClick = object : View.OnClickListener {
        override fun onClick(view: View) {
            val activityDefinition = view.tag as ActivityDefinition
            if (KeyguardUtils.displayKeyguardAlert(activityDefinition)) {
                // The dialog's callback opens the deep link whatever startForResultMode is, so no
                // result is set on this path.
                KeyguardUtils.buildAlertDialog(this@SelectMovableActivity,
                    DialogInterface.OnClickListener { _, _ -> openParseDeepLinkActivity(activityDefinition) })
                    .show()
            } else {
                if (startForResultMode) {
                    setResult(Activity.RESULT_OK, Intent()
                        .apply {
                            // The Parcelable cast selects that putExtra overload; the caller reads
                            // the definition back under ACTIVITY_DEFINITION.
                            putExtra(ACTIVITY_DEFINITION, activityDefinition as Parcelable)
                        }
                    )
                    finish()
                } else {
                    openParseDeepLinkActivity(activityDefinition)
                }
            }
        }

        // Builds the URI from the definition and, if the launching intent carried an "addway"
        // extra, appends it as a query parameter, e.g. "?addway=value". If newCheckInAddUri
        // returns null, nothing launches and the screen stays open.
        private fun openParseDeepLinkActivity(activityDefinition: ActivityDefinition) {
            var intentUri: Uri? = DeepLinkUtils.newCheckInAddUri(activityDefinition)
            // Inside the anonymous listener, intent resolves to the activity's launching intent.
            val intent = intent
            if (intentUri != null && intent != null && intent.hasExtra("addway")) {
                val addway = intent.getStringExtra("addway")
                intentUri = intentUri.buildUpon().appendQueryParameter("addway", addway).build()
            }
            intentUri?.let {
                ParseDeepLinkActivity.launchDeepLinkActivity(this@SelectMovableActivity, it)
                finish()
            }
        }
    }

    /**
     * The toolbar's back icon routes through onBackPressed, while the home menu item below calls
     * finish directly.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.toolbar_title)?.text = "GPS"
        ColorUtils.setToolbarTextAndIconColors(findViewById<Toolbar>(R.id.toolbar)!!,
            ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color))
        if ("CM" == "GB") ColorUtils.setToolbarTextAndIconColors(findViewById<Toolbar>(R.id.toolbar)!!,
            ContextCompat.getColor(this, R.color.white))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Every exit, including after setting a result or launching the deep link, uses the fade
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
    }

}
