/*
 * Hosts the steps-goal settings fragment inside a themed onboarding screen. start puts a type and
 * an optional subtype into the intent. onCreate applies a theme, inflates the layout, styles the
 * background, footer and status bar, then fills the container with StepsGoalSettingFragment built
 * from those extras. Each branch compares the literal "CM" with a brand code, so the CaloriesMama
 * theme and color, the Picasso background and CMGoogleFitSyncActivity are the paths taken. Tapping
 * the finish text moves on to Google Fit sync, and the toolbar arrow closes the screen.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.tellalio.android.DefaultGoogleFitSyncActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.activity.CMGoogleFitSyncActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.onboarding.BackgroundLoader
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class StepsGoalActivity : BaseCommonActivity() {

    // Filled by ButterKnife.bind (StepsGoalActivity_ViewBinding).
    @JvmField
    var finishLayout: LinearLayout? = null

    @JvmField
    var finishText: TextView? = null

    @JvmField
    var imageBackground: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be set before setContentView so the inflated views pick it up.
        if (!"CM".equals("CM", ignoreCase = true)) {
            setTheme(R.style.InstantHeartRate)
            setupFullscreen()
        } else {
            setTheme(R.style.CaloriesMama)
        }
        setContentView(R.layout.activity_steps_goal)
        ButterKnife.bind(this)

        // BackgroundLoader is used only for the "GB" brand. Otherwise Picasso loads the asset,
        // fitted to the view's measured size.
        if ("CM".equals("GB", ignoreCase = true)) {
            BackgroundLoader.loadOnboardingBackground(
                findViewById(R.id.image_background),
                R.drawable.background_asset
            )
        } else {
            PicassoImageLoader.getInstance()
                .load(R.drawable.background_asset)
                .fit()
                .into(findViewById<View>(R.id.image_background) as ImageView)
        }

        // Tints the finish footer and passes the same color as both status bar arguments.
        if ("CM".equals("CM", ignoreCase = true)) {
            UiUtils.changeDrawableBackground(
                findViewById<View>(R.id.finishLayout) as LinearLayout,
                this,
                R.color.calories_color
            )
            ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.calories_color),
                ContextCompat.getColor(this, R.color.calories_color)
            )
        } else {
            UiUtils.changeDrawableBackground(
                findViewById<View>(R.id.finishLayout) as LinearLayout,
                this,
                R.color.white
            )
        }
        // Chooses the sync screen by brand and starts it on top, leaving this activity on the back
        // stack beneath it.
        findViewById<XMLTypefaceTextView>(R.id.finishText).setOnClickListener {
            val syncActivityClass = when {
                "CM".equals("GB", ignoreCase = true) -> {
                    GBGoogleFitSyncActivity::class.java
                }
                "CM".equals("CM", ignoreCase = true) -> {
                    CMGoogleFitSyncActivity::class.java
                }
                else -> {
                    DefaultGoogleFitSyncActivity::class.java
                }
            }
            startActivity(Intent(this, syncActivityClass))
        }
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        // Either extra may be null, for example a null subtype passed through the first start
        // overload.
        val fType = intent.getStringExtra(ACTIVITY_TYPE_EXTRA_KEY)
        val fSubType = intent.getStringExtra(ACTIVITY_SUBTYPE_EXTRA_KEY)
        (findViewById<View>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview) as TextView).setText(R.string.steps_goal)
        initBackArrow()
        // commitAllowingStateLoss does not throw if the state was already saved, but the
        // transaction may then be lost on restore.
        ft.replace(R.id.activity_with_fragment_container, StepsGoalSettingFragment.newInstance(fType, fSubType)).commitAllowingStateLoss()
    }

    private fun initBackArrow() {
        // The back arrow is a glyph from an icon font, drawn as text in this toolbar view.
        val textView: CenteredCustomFontView = findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow)
        textView.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        textView.setOnClickListener { finish() }
    }

    companion object {
        private const val ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY"
        private const val ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY"
        /**
         * subtype may be null and is stored as a null extra.
         */
        fun start(context: Context, type: String, subtype: String?) {
            val intent = Intent(context, StepsGoalActivity::class.java)
            intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type)
            intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            context.startActivity(intent)
        }

        /**
         * Same as the overload above, plus the OPENED_FROM_IHR boolean under CaloriesManager's
         * key.
         */
        fun start(context: Context, type: String, subtype: String, openedFromIHR: Boolean) {
            val intent = Intent(context, StepsGoalActivity::class.java)
            intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type)
            intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            context.startActivity(intent)
        }
    }
}
