/*
 * Walks the user through a fixed sequence of goal-setting pages in a pager that cannot be swiped.
 * Each page's goal is saved before moving, and the activity finishes with RESULT_OK after the last
 * page. onCreate builds the fragment list, binds it to the pager through the inner adapter, wires
 * the Next and Back buttons and the page indicator, then jumps to the page passed in the intent.
 * The fragment list is the one source for the adapter, the indicator count and the last-page
 * checks. A user profile is fetched in the background; once it arrives, and on each later page
 * change, the visible page is asked to refresh.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.profile.steps_goals.StepsGoalsFragment
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.widget.NonSwipableViewPager
import com.rd.PageIndicatorView

class ProfileGoalsActivity : BaseFragmentActivity() {


    private lateinit var viewpager: NonSwipableViewPager
    /**
     * Pages in display order, filled by initViewPager. The adapter, the indicator and the
     * Next-button last-page test all read it, so it must be filled before the adapter is queried.
     */
    private var fragments: MutableList<Fragment> = mutableListOf()
    /**
     * Index of the first page to show; it stays 0 unless the launching intent carried
     * STARTING_PAGE.
     */
    private var startingPage = DEFAULT_STARTING_PAGE;
    /**
     * Assigned only in the profile retriever callback; onPageSelected checks isInitialized before
     * reading it.
     */
    private lateinit var userProfile: UserProfile
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)

        setContentView(R.layout.activity_goals)
        // Reads the starting page early; initStartingPage uses it at the end of onCreate.
        initArguments()

        findViewById<TextView>(R.id.toolbar_text_view_title)!!.setText(getString(R.string.setting_your_goals));
        initViewPager()
        initBackArrow()
        // App variant check; this build's variant is "CM"
        if ("CM" == "GB") {
            findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setTextColor(
                ContextCompat.getColor(this, R.color.text_color)
            )
            findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title).setTextColor(
                ContextCompat.getColor(this, R.color.text_color)
            )
        }
        initNextButton()
        initBackButton()
        // Runs after initViewPager so the count matches the filled list, e.g. 4 dots for the four
        // pages built by createFragments.
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setCount(fragments.size)
        var userProfileObservable = UserProfileRetriever()
        userProfileObservable.setRetrieveListener(object :
            UserProfileRetriever.UserRetrieveListener {
            // When the profile arrives, the page currently shown is asked to refresh; pages
            // selected later refresh from onPageSelected.
            override fun onRetrieved(profile: UserProfile?) {
                userProfile = profile!!
                getCurrentFragment()?.refreshWhenReady()
            }
        })

        disposeOnDestroy(userProfileObservable.retrieveCurrentProfile())
        // Called last so the adapter is already attached; e.g. start(context, MEDICINE_PAGE) opens
        // on index 2 and selects the third indicator dot.
        initStartingPage()
    }

    private fun initStartingPage() {
        viewpager.setCurrentItem(startingPage)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(startingPage)
    }

    private fun initViewPager() {
        val fragmentManager = supportFragmentManager
        val adapter = CustomFragmentPagerAdapter(fragmentManager)
        fragments = if ("CM" == "ihr")
            createFragmentsForIHR()
        else
            createFragments()


        viewpager = findViewById<View>(R.id.viewpager) as NonSwipableViewPager
        viewpager.adapter = adapter;
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {

                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(position)
                // Pages are refreshed only after the profile callback has assigned userProfile.
                if (this@ProfileGoalsActivity::userProfile.isInitialized && userProfile != null) {
                    getCurrentFragment()?.refreshWhenReady()
                }
                // On the last page the Next button reads Done, matching initNextButton, which
                // finishes there instead of advancing.
                if (viewpager.currentItem == fragments.size - 1){
                    findViewById<XMLTypefaceTextView>(R.id.next).text = getString(R.string.action_done)
                }else{
                    findViewById<XMLTypefaceTextView>(R.id.next).text = getString(R.string.action_next)
                }
                // On the first page Back is disabled and greyed out, so its click handler is not
                // reached there.
                if (viewpager.currentItem == 0) {
                    findViewById<XMLTypefaceTextView>(R.id.back).isEnabled = false
                    findViewById<XMLTypefaceTextView>(R.id.back).isClickable = false
                    findViewById<XMLTypefaceTextView>(R.id.back).setTextColor(
                        (ContextCompat.getColor(
                            this@ProfileGoalsActivity,
                            R.color.grey_colortxt
                        ))
                    )

                } else {
                    findViewById<XMLTypefaceTextView>(R.id.back).isEnabled = true
                    findViewById<XMLTypefaceTextView>(R.id.back).isClickable = true
                    findViewById<XMLTypefaceTextView>(R.id.back).setTextColor(
                        (ContextCompat.getColor(
                            this@ProfileGoalsActivity,
                            R.color.text_color
                        ))
                    )

                }

            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

        })
    }

    private fun initArguments() {
        startingPage = intent.getIntExtra(STARTING_PAGE, DEFAULT_STARTING_PAGE)
    }

    private fun initBackButton() {
        findViewById<XMLTypefaceTextView>(R.id.back).setOnClickListener {
            // Saves the current page's goal before moving, so edits are kept when stepping
            // backwards too.
            getCurrentFragment()?.saveGoal()
            // Go to previous
            viewpager!!.currentItem = viewpager!!.currentItem - 1
        }
    }


    private fun initNextButton() {
        findViewById<XMLTypefaceTextView>(R.id.next).setOnClickListener {
            // On the last index the activity finishes with RESULT_OK, which a caller that used
            // startForExitResult receives under request code 1001. On any other index it advances
            // one page.
            getCurrentFragment()?.saveGoal()
            // Go to next
            if (viewpager.currentItem == fragments.size - 1) {
                this.setResult(Activity.RESULT_OK, null)
                this.finish()
            } else
                viewpager.currentItem = viewpager.currentItem + 1
        }

    }


    /**
     * FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager id>:<position>,
     * so this lookup finds the attached instance for the current page. If none is attached yet, it
     * falls back to the list entry. It returns null when that page is not a GoalBaseFragment.
     */
    private fun getCurrentFragment(): GoalBaseFragment? {
        val attached = supportFragmentManager.findFragmentByTag(
            "android:switcher:" + viewpager.id + ":" + viewpager.currentItem
        )
        return (attached ?: this.fragments[viewpager!!.currentItem]) as? GoalBaseFragment
    }

    /**
     * Public hook that advances one page without saving the current goal.
     */
    fun moveToNextScreen() {
        viewpager!!.currentItem = viewpager.currentItem  + 1
        viewpager!!.currentItem = viewpager!!.currentItem
    }

    fun initBackArrow() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setText(MaterialDesignIconMap.getInstance()["arrow_left"].toString())
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setOnClickListener {
                finish()
            }
    }

    /**
     * Passing 0, 0 turns off the transition animation for this exit.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            0, 0
        )
    }

    private fun createFragmentsForIHR(): MutableList<Fragment> {
        return ArrayList(listOf(
            DailyGoalsFragment.newInstance(),
            StepsGoalsFragment.newInstance(),
            MealsGoalsFragment.newInstance(),
            MedicationGoalsFragment.newInstance(),
            BloodPressureGoalsFragment.newInstance(),
            HeartRateGoalsFragment.newInstance()
        ))
    }

    private fun createFragments(): MutableList<Fragment> {
        return ArrayList(listOf(
            StepsGoalsFragment.newInstance(),
            GBMealsGoalsFragment.newInstance(),
            MedicationGoalsFragment.newInstance(),
            BloodGlucoseGoalsFragment.newInstance(),
        ))
    }


    inner class CustomFragmentPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        /**
         * Returns the fragment object held in the list, so the pager and getCurrentFragment's
         * fallback refer to the same instances.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = fragments[position]
            if (fragment == null) {
                Log.e(LOG_TAG, "item returned is null!")
            }
            return fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun saveState(): Parcelable? {
            val bundle = super.saveState() as Bundle?
            // Drop the saved fragment states so they are not restored
            bundle?.putParcelableArray("states", null)
            return bundle
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever notifyDataSetChanged
         * is called.
         */
        override fun getItemPosition(any: Any): Int {
            return POSITION_NONE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Forwards the result to every fragment the manager holds before the page check below.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment?.onActivityResult(requestCode, resultCode, intent)
        }
        // A successful REQUEST_EXIT result advances the pager one page.
        if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1)
        }
    }

    companion object {

        private const val REQUEST_EXIT = 1001
        private const val DEFAULT_STARTING_PAGE = 0
        private const val STARTING_PAGE = "STARTING_PAGE"
        /**
         * Page index for start(context, startingPage). In the createFragments order, index 2
         * is MedicationGoalsFragment.
         */
        const val MEDICINE_PAGE = 2
        fun start(context: Context) = context.startActivity(
            Intent(context, ProfileGoalsActivity::class.java)
        )

        /**
         * startingPage is stored as the STARTING_PAGE extra that initArguments reads back.
         */
        fun start(context: Context, startingPage: Int) = context.startActivity(
            Intent(context, ProfileGoalsActivity::class.java).putExtra(
                STARTING_PAGE, startingPage
            )
        )

        /**
         * Requires an Activity because the RESULT_OK from the last page's Next button is delivered
         * to it under REQUEST_EXIT.
         */
        fun startForExitResult(context: Activity) = context.startActivityForResult(
            Intent(context, ProfileGoalsActivity::class.java),
            REQUEST_EXIT
        )
    }

}
