/*
 * Shows the calorie goal setup screen, which presents the user's daily calorie budget and then
 * sends them on to the next screen. Callers launch it through the companion `start` overloads,
 * which pass mode flags as intent extras. `onCreate` reads those flags first, and they decide the
 * theme, the colours and where the button leads. Two profile subscriptions fill in the plan text
 * and the calorie labels. Every path the button takes ends with result code 10001, and
 * `onActivityResult` passes that same code back up so the whole chain of screens closes together.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.instantheartrate.activity.CholesterolActivity

import java.text.NumberFormat

class GetStartedActivity : DisposableActivity() {

    companion object {
        private val LOG_TAG = GetStartedActivity::class.java.simpleName

        @JvmStatic
        fun start(context: Context, isEditMode: Boolean?) {
            val intent = Intent(context, GetStartedActivity::class.java)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode)
            (context as Activity).startActivityForResult(intent, 0)
        }

        @Suppress("unused")
        @JvmStatic
        fun start(
            context: Context,
            isEditMode: Boolean?,
            openedFromIHR: Boolean?,
            showCholestrolView: Boolean?,
            showSodiumView: Boolean?
        ) {
            val intent = Intent(context, GetStartedActivity::class.java)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView)
            intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }

    /**
     * Each flag stays false when its extra is missing, so a bare launch gives the non-IHR,
     * non-edit flow.
     */
    private var isEditMode = false
    private var mToolbar: FillingView? = null
    private var mLblCalories: TextView? = null;
    private var mLblCalorieDescription: TextView? = null;
    private var mOpenedFromIHR: Boolean = false;
    private var showCholestrolView: Boolean = false;
    private var showSodiumView: Boolean = false;

    override fun onCreate(savedInstanceState: Bundle?) {

        val intent = intent
        val bundle = intent.extras

        if (bundle != null) {
            // `getBoolean` yields false for an absent key, so no `containsKey` check is needed
            // here.
            isEditMode = bundle.getBoolean(CaloriesManager.EDIT_MODE_KEY)

            if (bundle.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                mOpenedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }

            if (bundle.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                showCholestrolView = bundle.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW)
            }

            if (bundle.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                showSodiumView = bundle.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW)
            }
        }

        super.onCreate(savedInstanceState)

        // The theme is set after `super.onCreate` but before `setContentView`, so the inflated
        // views pick up the Calories or InstantHeartRate style.
        if (!mOpenedFromIHR) {
            setTheme(R.style.Calories)
        } else if (mOpenedFromIHR) {
            setTheme(R.style.InstantHeartRate)
        }

        setContentView(R.layout.fragment_getstarted)

        val toolBarTitle = findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
        val textView = findViewById<TextView>(R.id.txtcong)
        val customPlanText = findViewById<TextView>(R.id.customPlanText)

        val circleView = findViewById<LinearLayout>(R.id.circleView)
        val button = findViewById<Button>(R.id.getstartedbtn)
        initBackArrow()

        mToolbar = findViewById<FillingView>(R.id.main_menu_toolbars)
        mToolbar!!.visibility = FillingView.VISIBLE

        val userProfile = TestProfileRepositoryImpl.getUser()
        val disposable = userProfile.subscribe({ userProfile: UserProfile ->
            val weightValue: Float = userProfile.getWeightOrDefault().toFloat()
            val savedWeightGoal: Float = SharedPreferencesHelper.getCaloriesGainLossWeight()

            // The text changes only on an exact float match. For example, a weight of 70.0 with a
            // saved goal of 70.0 shows the custom plans text, while 70.5 against 70.0 leaves the
            // layout's own text.
            if (savedWeightGoal.compareTo(weightValue) == 0) {
                customPlanText.text = getString(R.string.custom_calories_plans)
            }
        }, logOnError)
        disposeOnDestroy(disposable)


        // The IHR flow swaps the calories status bar and title for black/IHR colours, hides the
        // congratulations text and restyles the button.
        if (!mOpenedFromIHR) {
            toolBarTitle.text = getString(R.string.goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color))
        } else if (mOpenedFromIHR) {
            circleView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.calories_color))
            textView.visibility = View.INVISIBLE
            toolBarTitle.text = getString(R.string.ihr_goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.activity_main_background))
            button.setTextColor(ContextCompat.getColor(this, R.color.white))
            button.setBackgroundResource(R.drawable.rounded_blue)
        }
        // The label becomes "next" exactly when the click leads on to `CholesterolActivity` rather
        // than closing.
        if (mOpenedFromIHR && (showCholestrolView || showSodiumView)) {
            button.setText(R.string.next)
        }

        mLblCalorieDescription = findViewById<TextView>(R.id.lblCalorieDescription)
        mLblCalories = findViewById<TextView>(R.id.lblCalories)

        // This must run after both labels are found, because `calculateDailyCalorie` dereferences
        // them with `!!`.
        calculateDailyCalorie()

        button.setOnClickListener {

            // The branches are checked in order. For example, IHR with both views off closes. Edit
            // mode outside IHR closes. IHR with cholesterol or sodium on opens
            // `CholesterolActivity`. Any other case (not IHR, not edit) opens nutrition.
            if (mOpenedFromIHR && !showCholestrolView && !showSodiumView) {
                setResult(10001)
                finish()
            } else if (isEditMode && !mOpenedFromIHR) {
                setResult(10001)
                finish()
            } else if (mOpenedFromIHR && (showCholestrolView || showSodiumView)) {
                // The cholesterol and sodium flags are forwarded so the next screen knows which
                // views to show.
                val bundle = Intent(this, CholesterolActivity::class.java)

                bundle.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView);
                bundle.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView);

                startActivity(bundle)
                setResult(10001)
                finish()
            } else {
                // Close this activity and open the nutrition activity instead.
                val DEFAULT_ARGS = Bundle().apply {
                    // Ask the nutrition activity to create a checkIn if none exists yet.
                    putBoolean(CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS, true)
                }
                (application as BaseApplication).openNutritionActivity(this, DEFAULT_ARGS)
                // The result and `finish` are set after opening nutrition, so the caller still
                // receives 10001 while the new screen takes over.
                setResult(10001)
                finish()
            }
            // `finish()` does not stop the listener, so this event is logged after every branch.
            CleverTapEventsLogger().logEvent("Calories Goal Setup - Goal Calculated")
        }
    }

    /**
     * The back arrow is an icon-font glyph taken from the map for "arrow_left". Tapping it
     * finishes without `setResult`, so the caller does not receive 10001 and its chain stays open.
     */
    private fun initBackArrow() {
        val backLabel = findViewById<CenteredCustomFontView>(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow)
        val leftRoundedArrow = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        backLabel.text = leftRoundedArrow
        backLabel.setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A child that returned 10001 makes this screen return 10001 too, so each activity in the
        // chain closes in turn.
        if (resultCode == 10001) {
            setResult(10001)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    fun calculateDailyCalorie() {

        val userProfile = TestProfileRepositoryImpl.getUser()
        // The budget comes from `CaloriesManager` using the current profile; the subscription is
        // registered with `disposeOnDestroy` like the one in `onCreate`.
        val disposable = userProfile.subscribe({ userProfile: UserProfile? ->
            val budgetCalorie = CaloriesManager.getBudgetCalorie(userProfile);

            val nf = NumberFormat.getInstance()


            // `NumberFormat.getInstance()` uses the default locale and grouping. For example, a
            // budget of 2000 shows as "2,000" in an English locale inside the daily goal string,
            // while the large label below uses plain "%d" with no grouping.
            mLblCalorieDescription!!.text = String.format(this@GetStartedActivity.getString(R.string.daily_goal), nf.format(budgetCalorie.toInt()));
            mLblCalories!!.text = String.format("%d", budgetCalorie)

        }, logOnError)
        disposeOnDestroy(disposable)
    }
}
