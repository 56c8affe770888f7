/*
 * Shows a premium upgrade screen for workout plans and turns taps on it into a purchase flow.
 * onCreateView inflates the layout, creates the billing processor and wires two click targets.
 * onResume then fills the header, button and descriptions from
 * AZB.getWorkoutPlanPremiumFeatures(). Both click targets go through showPremiumScreen to
 * purchaseProduct, which either subscribes through the billing processor or opens
 * PremiumPurchaseActivity, then logs a Facebook and a CleverTap event. The billing processor lives
 * from onCreateView until onDestroy, which releases it and clears the field.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.anjlab.android.iab.v3.BillingProcessor
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.utils.Utils
import com.facebook.appevents.AppEventsLogger

class UpgradeWorkoutPlans : BaseFragment() {

    /**
     * Assigned in onCreateView and read again by onResume through loadAZB, so onResume relies on
     * onCreateView having run first.
     */
    private lateinit var root: View

    var purchaseReceipt = ""
    var subscriptionPeriod = ""

    /**
     * Created in billingProcessorInitiated and released and set to null in onDestroy;
     * purchaseProduct dereferences it with !! whenever it gets a non-empty identifier.
     */
    internal var mBillingProcessor: BillingProcessor? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.activity_upgrade_workout_plan, container, false)


        ColorUtils.setStatusBarColor(activity, Color.BLACK, Color.WHITE)

        // Runs before initViews, so the processor exists before any click listener that reaches
        // purchaseProduct is attached.
        billingProcessorInitiated()

        initViews(root)
        return root
    }

    companion object {
        val TAG: String = UpgradeWorkoutPlans::class.java.name

        internal val LOG_TAG = UpgradeWorkoutPlans::class.java.simpleName

        private val PREMIUM_SELECT = "AA_Application Premium Select"

        private val YEARLY_SUBSCRIPTION_ID = ""

        /**
         * Adds each given flag to the intent in order; with no flags, the intent starts without
         * any.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, UpgradeWorkoutPlans::class.java)
            for (intentFlag in intentFlags) {
                intent.addFlags(intentFlag)
            }
            context.startActivity(intent)
        }

        /**
         * Attaches an empty arguments bundle, so arguments is non-null for the new fragment.
         */
        fun newInstance(): UpgradeWorkoutPlans {
            val fragment = UpgradeWorkoutPlans()
            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the screen is rebuilt from the current AZB data each time the
        // fragment comes back.
        loadAZB(root)
    }

    private fun loadAZB(root: View) {

        val data = AZB.getWorkoutPlanPremiumFeatures()
        // When the data is null the whole block is skipped, and the views keep what the layout
        // defines.
        data?.let {

            // Only the first item is used, and the list is expected to hold at least one.
            val item = it[0]

            val headerTitle = root.findViewById<TextView>(R.id.headerTitle)
            // Shows the first entry of details, or null when details is empty.
            headerTitle.text = item.details.firstOrNull()


            val headerSubtitle = root.findViewById<TextView>(R.id.headerSubtitle)
            headerSubtitle.text = item.title

            val button = root.findViewById<TextView>(R.id.planButton)
            val buttonTitle = item.planButton.text ?: "GET MY PLAN NOW"
            button.text = buttonTitle

            // Colors may arrive with or without a leading '#'. For example, "2DC17D" becomes
            // "#2DC17D" before Color.parseColor, which throws IllegalArgumentException on text it
            // cannot parse.
            var buttonBackgroundColor = item.planButton.background ?: "#2DC17D"
            if (buttonBackgroundColor.contains("#").not()) {
                buttonBackgroundColor = "#$buttonBackgroundColor"
            }
            button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(buttonBackgroundColor)))


            var buttonTextColor = item.planButton?.textColor ?: "#FFFFFF"
            if (buttonTextColor.contains("#").not()) {
                buttonTextColor = "#$buttonTextColor"
            }
            button.setTextColor(Color.parseColor(buttonTextColor))


            val imageView = root.findViewById<ImageView>(R.id.header_image)
            // Loads the remote image when a URL is present; otherwise it falls back to the bundled
            // drawable.
            if (item.backgroundImageUrl != null) {
                PicassoImageLoader.getInstance().load(item.backgroundImageUrl)
                        .into(imageView)
            } else {
                imageView.setBackgroundResource(R.drawable.premium_shirtless)
            }

            val desc1 = root.findViewById<XMLTypefaceTextView>(R.id.desc1)
            val desc2 = root.findViewById<XMLTypefaceTextView>(R.id.desc2)
            val desc3 = root.findViewById<XMLTypefaceTextView>(R.id.desc3)

            // Descriptions are applied only when there are exactly three; any other count leaves
            // all three views unchanged.
            if (item.description.size == 3) {
                desc1.text = item.description.get(0)
                desc2.text = item.description.get(1)
                desc3.text = item.description.get(2)
            }
            // The listener is replaced on every resume, so it is always bound to the item that was
            // loaded last.
            button.setOnClickListener(LoadAZBClickListener(item))
        }


    }

    /**
     * Init all the views
     */
    private fun initViews(root: View) {

        val premiumSelect = root.findViewById<TextView>(R.id.learnPremium)
        val layout = root.findViewById<ViewGroup>(R.id.premiumbtnView)
        val mainLayout = root.findViewById<RelativeLayout>(R.id.mainLayout)

        // Both this text and the button view below lead to the same purchase path with the same
        // product id.
        premiumSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPremiumScreen(YEARLY_SUBSCRIPTION_ID)
            }
        })

        layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPremiumScreen(YEARLY_SUBSCRIPTION_ID)
            }
        })

        if ("CM" != "ihr") {
            setUpInnerScrollViewMargins(mainLayout)
        }
    }

    /**
     * Set up inner scroll view margins
     * @param relativeLayout relative layout
     */
    private fun setUpInnerScrollViewMargins(relativeLayout: RelativeLayout) {
        //Get the layout params from the scrollview layout as constraint layout params
        val layoutParams = relativeLayout.layoutParams as ConstraintLayout.LayoutParams
        // Converts dp to pixels for 20 left, 50 top, 20 right and 0 bottom. The cast requires the
        // parent to be a ConstraintLayout, or it throws ClassCastException.
        layoutParams.setMargins(Utils.getInstance(activity).dp2px(20), Utils.getInstance(activity).dp2px(50), Utils.getInstance(activity).dp2px(20), 0)

        // Overwrites the margins just set, keeping the sides at 20 but reducing the top to 15 dp.
        if (Utils.isSmallSizedScreen(context)) {
            //Use a smaller top margin if the screen is not large enough
            layoutParams.setMargins(Utils.getInstance(activity).dp2px(20), Utils.getInstance(activity).dp2px(15), Utils.getInstance(activity).dp2px(20), 0)
        }
    }

    internal fun showPremiumScreen(productId: String) {
        purchaseProduct(productId)
    }

    internal fun purchaseProduct(identifier: String) {
        // A non-empty identifier starts a subscription through the billing processor; an empty one
        // opens PremiumPurchaseActivity instead. Both analytics events are logged in either case.
        if (!TextUtils.isEmpty(identifier)) {
            mBillingProcessor!!.subscribe(activity, identifier)
        } else {
            PremiumPurchaseActivity.start(activity!!)
        }
        logFBEvent()
        logCTEvent()
    }

    private fun logFBEvent() {
        // Sends the selection screen label, the fixed screen name "Plans" and a "true" selection
        // flag as event parameters.
        val params = Bundle()
        params.putString("Selection Screen", selectionScreen())
        params.putString("screen", "Plans")
        params.putString("Premium selected", "true")
        val logger = AppEventsLogger.newLogger(activity)
        logger.logEvent(PREMIUM_SELECT, params)
    }

    private fun logCTEvent() {
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", selectionScreen())
    }

    private fun selectionScreen(): String {
        // The label comes from a string resource and is shared by both the Facebook and the
        // CleverTap event.
        var selectionScreen = getString(R.string.fourth_tab)
        if ("CM" == "ihr") {
            selectionScreen = getString(R.string.third_tab)
        }

        return selectionScreen
    }


    //Release billing processor instance
    override fun onDestroy() {
        super.onDestroy()
        if (mBillingProcessor != null) {
            // Releasing and then nulling the processor keeps later code from reusing a released
            // instance.
            mBillingProcessor!!.release()
            mBillingProcessor = null
        }
    }

    private fun billingProcessorInitiated() {
        // create your purchase wrapper
        mBillingProcessor = BillingProcessor(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                BillingHandler(this@UpgradeWorkoutPlans))

    }
}
