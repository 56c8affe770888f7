/*
 * Shows non-premium users a swipeable pager of diabetes education goals, a start-plan button and a
 * provider-code referral text, with styling taken from AZB configuration. A
 * DiabetesEducationPresenter is created in setupUi and calls back through the contract methods
 * (showGoals, setLoadingVisible, showError, startPremiumPurchaseActivity and others) to fill the
 * pager and react to actions. While resumed, the fragment is registered with PremiumStatusHandler
 * so premium changes toggle the referral text. onResume also caches the day-1 lesson message that
 * setNotification later schedules. Every view lookup goes through requireView, so these methods
 * must run while the view exists.
 */
package com.tellalio.android.argus.plans

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.mealplans.details.LazyFragment
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.notification.NotificationScheduler
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Globals
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.azb_models.DataModel
import com.tellalio.android.argus.utils.azb_models.DiabetesPlanData
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger
import com.rd.PageIndicatorView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DiabetesEducationNonPremiumFragment : LazyFragment(), PremiumStatusHandler.PremiumWatcher, DiabetesEducationContract.View {

    private lateinit var customFragmentPageAdapter: CustomFragmentPagerAdapter
    private lateinit var diabetesPlanData: DiabetesPlanData
    var isPremium: Boolean = false
    lateinit var pageIndicatorView: PageIndicatorView
    private var presenter: DiabetesEducationContract.Presenter? = null
    private var provideCodeData: ProviderCodeData? = null
    /**
     * Stays empty until onResume finds a "day-1-message" entry; a key mapped to null becomes the
     * text "null" through toString.
     */
    var day1Message = ""
    /**
     * Premium-status observer callback; it converts the status to a flag and lets updateView show
     * or hide the referral text.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>?, data: PremiumStatus?) {
        updateView(PremiumStatus.isPremium(data))
    }

    override fun onPause() {
        // Paired with the registration in onResume, so status callbacks, which touch the view,
        // only arrive while the fragment is resumed.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        PremiumStatusHandler.addPremiumObserver(this)
        val lessonNotifications = AZB.getLessonNotifications()
        // When AZB returns no map or no such key, day1Message keeps its previous value.
        lessonNotifications?.let {
            if (it.containsKey("day-1-message")) {

                day1Message = it["day-1-message"].toString()
            }
        }
    }

    override fun setNotification() {
        // The current clock time is formatted and split back into numbers: "09:05" gives hours 9
        // and mins 5, so the reminder is set for the current hour and minute.
        val currentTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        val time = currentTime.split(":")
        val hours = time[0].toInt()
        val mins = time[1].toInt()
        NotificationScheduler.setReminder(activity as Context?, NotificationPublisher::class.java, hours, mins, 0, day1Message)
    }

    override fun showGoals(goals: List<DataModel>) {
        // obtain ViewPager reference from our view XML layout
         customFragmentPageAdapter = CustomFragmentPagerAdapter(
             childFragmentManager, goals as ArrayList<DataModel>)
         val vpPager = requireView().findViewById<ViewPager>(R.id.viewpager)
         vpPager.adapter = customFragmentPageAdapter
    }

    override fun setLoadingVisible(visible: Boolean) {
        if (visible) showProgress() else hideProgress()
    }

    override fun reloadFragmentIfItsGlucosePlanCompositeFragment() {
        (parentFragment as? GlucosePlanCompositeFragment)?.reloadFragment()
    }

    override fun logAplicationPremiumSelectEvent() {
        val bg = Bundle()
        bg.putString("Selection Screen", "Diabetes Plans")
        AppEventsLogger.newLogger(activity as Context?).logEvent("AA_Application Premium Select", bg)
    }

    override fun startPremiumPurchaseActivity() {
        // activity!! throws if the fragment is not attached.
        PremiumPurchaseActivity.start(activity!!)
    }

    override fun showError(message: String) {
        ToastUtils.makeErrorToast(activity!! as Context, message, Toast.LENGTH_LONG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_diabetes_education, container, false)
        // Must be assigned here because onViewCreated sets the indicator's count and selection
        // right after inflation.
        pageIndicatorView = view.findViewById(com.tellalio.android.caloriesbuddy.R.id.pageIndicatorView)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
    }

    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * Hands every page the full goal list plus its own position, creating a new
     * InnerDiabetesPlanFragment each time getItem is called.
     */
    class CustomFragmentPagerAdapter(fragmentManager: FragmentManager, planData: ArrayList<DataModel>) : FragmentPagerAdapter(fragmentManager) {
        override fun saveState(): Parcelable? {
            // When the base state is a Bundle, its "states" entry is cleared before returning; a
            // null base state is returned as null.
            val bundle = super.saveState() as Bundle?
            bundle?.putParcelableArray("states", null)
            return bundle
        }
        private val planDataModel: ArrayList<DataModel> = planData
        override fun getItem(position: Int): Fragment {
            return InnerDiabetesPlanFragment.newInstance(position, planDataModel as ArrayList<DataModel>)
        }

        override fun getCount(): Int {
            return planDataModel.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // Reporting POSITION_NONE for every object makes the pager treat all pages as changed
            // on a data-set change and rebuild them.
            return PagerAdapter.POSITION_NONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned only when AZB has data; the isInitialized check below guards the later reads.
        AZB.getDiabetesPlanData()?.let { diabetesPlanData = it }
        AZB.getGBProviderCode()?.let { provideCodeData = it }
        // The indicator count is fixed at 4 and does not follow the number of goals the adapter
        // receives.
        pageIndicatorView.count = PAGER_INDICATOR_COUNT // specify total count of indicators
        pageIndicatorView.selection = CURRENT_PAGER_SELECTION

        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // While dragging, position is the leftmost visible page, so a swipe from page 1 to
                // page 2 keeps the indicator on 1 until page 2 reaches the left edge.
                pageIndicatorView.selection = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

        })


        // Custom button styling is applied only when plan data was loaded and it has a referral
        // configuration; otherwise the layout defaults stay.
        if (this::diabetesPlanData.isInitialized) {

            if (diabetesPlanData.referralButtonConfig != null) {
                // Both configurations must be HashMaps at runtime or these casts throw.
                var buttonConfig = diabetesPlanData.buttonConfig as HashMap<String, Any>
                var referralButtonConfig = diabetesPlanData.referralButtonConfig as HashMap<String, Any>
                setStartPlanBackgroundTextColor(buttonConfig)
                showReferralButtonFromAZB(referralButtonConfig)
                // Reads the stored premium status once at view creation and hides the referral
                // text even if the configuration enabled it; later changes arrive through update.
                if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).visibility = View.GONE
                }
            }

        }

        requireView().findViewById<XMLTypefaceTextView>(R.id.mealPlanTestButtonText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // presenter is only set in setupUi, so a click before that throws on !!.
                presenter!!.startYourPlan()
            }
        })

    }

    private fun setStartPlanBackgroundTextColor(buttonConfig: HashMap<String, Any>) {
        // The button colours are applied only when a title key is present.
        if (buttonConfig.containsKey("button-title")) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.mealPlanTestButtonText).text = buttonConfig["button-title"].toString()
            if (buttonConfig.containsKey("button-color")) {
                var buttonColor = buttonConfig["button-color"].toString()
                // Colours are accepted with or without a leading '#': "FF0000" becomes "#FF0000";
                // an unparsable value makes Color.parseColor throw.
                if (buttonColor.contains("#")) {
                    Globals.changeDrawableBackgroundFromAZB(requireView().findViewById<RelativeLayout>(R.id.startPlanView),
                            Color.parseColor(buttonColor))
                } else {
                    Globals.changeDrawableBackgroundFromAZB(requireView().findViewById<RelativeLayout>(R.id.startPlanView),
                            Color.parseColor("#${buttonColor}"))
                }
            }

            if (buttonConfig.containsKey("button-title-color")) {
                var buttonTitleColor = buttonConfig["button-title-color"].toString()
                if (buttonTitleColor.contains("#")) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.mealPlanTestButtonText).setTextColor(Color.parseColor(buttonTitleColor))
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.mealPlanTestButtonText).setTextColor(Color.parseColor("#${buttonTitleColor}"))
                }
            }

        }
    }

    private fun showReferralButtonFromAZB(referralButtonConfig: HashMap<String, Any>) {
        if (referralButtonConfig.containsKey("button-enable")) {
            // The flag must be a Boolean at runtime; it alone decides the initial visibility.
            if (referralButtonConfig["button-enable"] as Boolean) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).visibility = View.VISIBLE
            } else {
                requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).visibility = View.GONE
            }
            // The title is set whenever "button-enable" exists; a missing title shows as "null".
            requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).text = referralButtonConfig["button-title"].toString()
            if (referralButtonConfig.containsKey("button-title-color")) {
                // On a parse failure the text is made transparent and the exception is rethrown,
                // so the text colour and click listener below are not set and the error reaches
                // onViewCreated's caller.
                var titleTextColor = try {
                    val buttonColor = referralButtonConfig["button-title-color"].toString()
                    if (buttonColor.contains("#")) Color.parseColor(buttonColor) else Color.parseColor("#%s".format(buttonColor))
                } catch (e: Throwable) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).setTextColor(Color.TRANSPARENT)
                    throw e
                }
                requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).setTextColor(titleTextColor)
            }

            requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Logs the provider-code open event, then starts ProviderCodeSetUpActivity
                    // with true.
                    CleverTapEventsLogger().logProviderCodeEvent("Provider Code - Open", "Plan Tab")
                    ProviderCodeSetUpActivity.start(activity!!, true)
                }
            })
        }
    }

    private fun updateView(isPremium: Boolean) {
        // Premium hides the referral text; non-premium shows it whatever "button-enable" said and
        // re-attaches the same click handling as showReferralButtonFromAZB.
        if (isPremium) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).visibility = View.GONE
        } else {
            requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).visibility = View.VISIBLE
            requireView().findViewById<XMLTypefaceTextView>(R.id.providerCodeText).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    CleverTapEventsLogger().logProviderCodeEvent("Provider Code - Open", "Plan Tab")
                    ProviderCodeSetUpActivity.start(activity!!, true)
                }
            })
        }
    }

    override fun setupUi(from: LayoutInflater, view: View) {
        // Binds against the fragment's view, so the view must already exist.
        ButterKnife.bind(this, requireView())
        // The presenter receives this fragment as its view and is told right away that the view is
        // ready, so it can call the contract methods back.
        presenter = DiabetesEducationPresenter(activity!!, this)
        presenter!!.onViewCreated()
        // Turning off padding clipping lets neighbouring pages draw inside the pager's padding.
        requireView().findViewById<ViewPager>(R.id.viewpager).clipToPadding = false

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter exists only after setupUi has run, so the null check skips cleanup
        // otherwise.
        if (this.presenter != null) {
            this.presenter!!.onDestroy()
        }
    }

    companion object {

        val PAGER_INDICATOR_COUNT = 4
        val CURRENT_PAGER_SELECTION = 0


        fun newInstance(): DiabetesEducationNonPremiumFragment {
            // An empty argument bundle is attached, so no arguments are passed in.
            val args = Bundle()
            val fragment = DiabetesEducationNonPremiumFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

}
