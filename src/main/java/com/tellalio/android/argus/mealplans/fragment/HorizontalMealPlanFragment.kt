/*
 * Shows one meal plan as a swipeable pager of day pages, with the plan's name, title, description
 * and a suggestion marker. onViewCreated reads the plan id from the arguments. It fetches the
 * current user profile and then the plan for that profile. It does the same again on every profile
 * change. Each result is stored in mealPlanData and passed to setupUI. setupUI builds a fresh
 * CustomFragmentPagerAdapter, which reads that shared field to decide the page count and contents.
 * Both subscriptions live in disposables, which onDestroyView clears.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.mealplans.MealViewPager
import com.tellalio.android.argus.mealplans.details.MealPlanDetailActivity
import com.tellalio.android.argus.mealplans.model.MealPlanData
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView
import io.reactivex.disposables.CompositeDisposable

class HorizontalMealPlanFragment : Fragment() {

    /**
     * Cleared rather than disposed in onDestroyView, so the container can still accept new
     * subscriptions when the view is created again.
     */
    private val disposables = CompositeDisposable()
    private val userProfileRepository = UserProfileRepositoryImpl()
    private var customFragmentPageAdapter: CustomFragmentPagerAdapter? = null
    private var mealPlanData: MealPlanData? = null
    private var service: MealPlansServiceImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so that the service!! calls in onViewCreated find it already assigned.
        service = MealPlansServiceImpl.getInstance(activity)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_horizontal_meal_view, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after super has written to it, so nothing saved by the fragment's
        // superclass comes back on restore.
        outState.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks the pager's parents not to intercept its touch events, so horizontal swipes reach
        // the pager.
        requireView().findViewById<MealViewPager>(R.id.viewpager).requestDisallowInterceptTouchEvent(true)
        UiUtils.changeDrawableBackground(requireView().findViewById<LinearLayout>(R.id.main_layout), activity, R.color.white)
        // Reads the id stored by newInstance; it is passed on unchanged even if the key is absent.
        val id = requireArguments().getString(MEAL_PLAN_DATA_ID)

        // Single load: the profile is fetched first because the plan lookup needs it, and both are
        // paired so setupUI receives them together.
        val nonRx = userProfileRepository.getUser()
                .flatMap { userProfile ->
                    service!!.getMealPlanById(id, userProfile)
                            .map {
                                Pair(it, userProfile)
                            }
                }.subscribe({
                    mealPlanData = it.first
                    setupUI(mealPlanData, it.second)
                }, logOnError)
        disposables.add(nonRx)

        // Each profile emitted here triggers a new lookup and a full rebuild of the pager and
        // text.
        userProfileRepository.userProfileChanges()
                .flatMap { userProfile ->
                    service!!.getMealPlanById(id, userProfile).toObservable()
                            .map {
                                Pair(it, userProfile)
                            }
                }.subscribe({
                    mealPlanData = it.first
                    setupUI(mealPlanData, it.second)
                },
                        logOnError)
                .let { disposables.add(it) }


    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Inner so that it reads the fragment's current mealPlanData on every call.
     */
    inner class CustomFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
         override fun getItem(position: Int): Fragment {
            // For position 2, the picture URLs of dayPlan[2]'s breakfast, lunch and dinner are
            // handed to a DayPlanFragment; with no data, a placeholder HorizontalImageFragment is
            // used.
            val mealTime = mealPlanData?.let { mealPlanData ->
                val dayPlan = mealPlanData.dayPlan[position]
                val firstPictureUrl = getMealPictureUrl(dayPlan.breafast)
                val secondPictureUrl = getMealPictureUrl(dayPlan.lunch)
                val lastPictureUrl = getMealPictureUrl(dayPlan.dinner)
                DayPlanFragment.newInstance(firstPictureUrl, secondPictureUrl, lastPictureUrl)
            } ?: run {
                HorizontalImageFragment.newInstance(position)
            }
            return mealTime
        }

        /**
         * One page per day plan, so a 7-day plan gives 7 pages; with no data there is a single
         * page.
         */
        override fun getCount(): Int {
            return mealPlanData?.let {
                return it.dayPlan.size
            } ?: run {
                return 1
            }
        }
    }

    private fun setupUI(mealPlanData: MealPlanData?, userProfile: UserProfile) {
        // Rebuilt on every call, and it uses childFragmentManager so the day pages are nested in
        // this fragment.
        customFragmentPageAdapter = CustomFragmentPagerAdapter(childFragmentManager!!)
        val viewPage = requireView().findViewById<MealViewPager>(R.id.viewpager)
        viewPage.adapter = customFragmentPageAdapter
        // The label is one-based: while page 0 scrolls, i is 0 and the text becomes "Day 1".
        requireView().findViewById<MealViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                val count = i + 1
                if (getView()!!.findViewById<XMLTypefaceTextView>(R.id.mealDay) != null)
                    getView()!!.findViewById<XMLTypefaceTextView>(R.id.mealDay).text = "Day " + count
            }

            override fun onPageSelected(i: Int) {}

            override fun onPageScrollStateChanged(i: Int) {}
        })

        mealPlanData?.let {
            requireView().findViewById<XMLTypefaceTextView>(R.id.name).text = it.name
            requireView().findViewById<XMLTypefaceTextView>(R.id.title).text = it.title
            requireView().findViewById<XMLTypefaceTextView>(R.id.description).text = it.description
            requireView().findViewById<LinearLayout>(R.id.learnMore).setOnClickListener {
                // Uses the mealPlanData parameter at click time, so it opens the plan passed to
                // the call that set this listener.
                MealPlanDetailActivity.startForResult(activity, mealPlanData!!.id)
            }
            // The icon shows only when this plan's id equals the profile's suggestedMealPlan; any
            // other id hides it.
            if(it.id.equals(userProfile.suggestedMealPlan)) {
                requireView().findViewById<ImageView>(R.id.suggestionIcon).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.suggestionIcon).visibility = View.GONE
            }
        }
    }

    private fun getMealPictureUrl(meal: MealPlanRecipe?) : String{
        // Gives an empty string when the meal or its URL is null, so every page still gets three
        // strings.
        return meal?.pictureUrl ?: ""
    }

    companion object {
        private const val MEAL_PLAN_DATA_ID = "MealPlanDataId"

        /**
         * Creates a fragment showing the meal plan with the given id.
         */
        @JvmStatic
        fun newInstance(mealPlanId: String): HorizontalMealPlanFragment {
            val fragment = HorizontalMealPlanFragment()
            val args = Bundle()
            // Uses the same key that onViewCreated reads back.
            args.putString(MEAL_PLAN_DATA_ID, mealPlanId)
            fragment.arguments = args
            return fragment
        }
    }
}
