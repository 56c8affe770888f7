/*
 * Shows a last-chance trial popup that either starts an in-app purchase directly or hands off to
 * the full premium purchase screen. onCreate sets the layout, builds the TrialViewModel and starts
 * its payment setup. It also registers a local broadcast receiver so that a successful purchase
 * closes the popup, and onDestroy unregisters that receiver. When the trial data is loaded, three
 * setters read the view model's map to fill the feature rows, the footer texts and the
 * call-to-action button. Purchase results come back through onActivityResult and go to the view
 * model's payment manager.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityLastChanceTrialPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import kotlin.jvm.JvmStatic

class LastChanceTrialActivity : DisposableActivity() {

    private lateinit var binding: ActivityLastChanceTrialPopupBinding
    /**
     * Assigned in setUpViewModel during onCreate; onActivityResult and the claim button both reach
     * the payment manager through it, so they rely on onCreate having run.
     */
    lateinit var viewModel: TrialViewModel

    /**
     * Finishes the LastChance trial activity
     */
    private val receiver = object : BroadcastReceiver() {
        // The receiver is registered only for this action, but the check keeps any other intent
        // from closing the popup.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android only accepts window features before content is set, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this@LastChanceTrialActivity, R.layout.activity_last_chance_trial_popup)
        setUpViewModel()
        // This needs viewModel, so it must stay after setUpViewModel.
        viewModel.initPayment(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("premium_purchase_success"))

        // Last chance trial data is only shown for the ihr store type
        if ("CM" == "ihr") {
            initLastChanceTrialData()
        }

    }

    /**
     * Sets up view model in binding
     */
    private fun setUpViewModel() {
        // The provider returns the same TrialViewModel for this activity across configuration
        // changes, and the observer lets it follow the activity's lifecycle events.
        viewModel = ViewModelProviders.of(this).get(TrialViewModel::class.java)
        lifecycle.addObserver(viewModel)
        binding.setViewModel(viewModel)
    }

    /**
     * fetch lastchancetrial data and set its data on UI
     */
    private fun initLastChanceTrialData() {
        // When no data is returned, the text setters are skipped, but the icons and click handlers
        // below are still set.
        val data = viewModel.fetchLastChanceTrialData()
        if (data != null) {
            // purchase-btn must be present as a map; a missing or differently typed value makes
            // this cast throw.
            val purchaseBtn = data["purchase-btn"] as HashMap<String, Any?>
            setLastChanceFeatures(data)
            setFooterButton(data)
            setClaimTrial(purchaseBtn)
        }
        findViewById<CenteredCustomFontView>(R.id.premiumIcon).text = ArgusIconMap.getInstance()["premium"]
        findViewById<CenteredCustomFontView>(R.id.trialIcon).text = ArgusIconMap.getInstance()["gift"]
        findViewById<CenteredCustomFontView>(R.id.cancelIcon).text = ArgusIconMap.getInstance()["web-deselect-cover-photo"]
        findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener { TermsAndConditionsActivity.start(this@LastChanceTrialActivity) }
        // Any touch on the background closes the popup, and returning true consumes the event.
        findViewById<ConstraintLayout>(R.id.mainLayout).setOnTouchListener { view, motionEvent ->
            finish()
            true
        }
    }

    /**
     * Set IHR LastChance trial data on UI
     * @param lastChanceTrialData
     */
    private fun setLastChanceFeatures(lastChanceTrialData: HashMap<String, Any?>) {
        // The color is required and may come without a leading hash, for example "ff8800" becomes
        // "#ff8800" before Color.parseColor, which throws on strings it cannot parse.
        val features = lastChanceTrialData["features"] as ArrayList<HashMap<String, Any?>>?
        var color = lastChanceTrialData["bullet-icon-color"] as String?
        if (!color!!.contains("#")) {
            color = "#$color"
        }
        // Rows are filled only for exactly three features: index 0 goes to the premium row, 1 to
        // the trial row and 2 to the cancel row. Any other count leaves the layout's default
        // texts.
        if (features!!.size == 3) {
            val feature1 = features[0]
            feature1["icon"] as String
            val title = feature1["title"] as String
            findViewById<CenteredCustomFontView>(R.id.premiumIcon).setTextColor(Color.parseColor(color))
            val allPremiumFeatures = findViewById<XMLTypefaceTextView>(R.id.all_premium_features)
            allPremiumFeatures.text = title
            val feature2 = features[1]
            feature2["icon"] as String
            val title2 = feature2["title"] as String
            findViewById<CenteredCustomFontView>(R.id.trialIcon).setTextColor(Color.parseColor(color))
            val trialTextContent = findViewById<XMLTypefaceTextView>(R.id.free_trial)
            trialTextContent.text = title2
            val feature3 = features[2]
            feature3["icon"] as String
            val title3 = feature3["title"] as String
            findViewById<CenteredCustomFontView>(R.id.cancelIcon).setTextColor(Color.parseColor(color))
            val cancellationConent = findViewById<XMLTypefaceTextView>(R.id.cancel_at_anytime)
            cancellationConent.text = title3
        }
    }

    /**
     * set footer subtext
     * @param lastChanceTrialData
     */
    private fun setFooterButton(lastChanceTrialData: HashMap<String, Any?>) {
        // title, sub-title and footer must all be present, or the casts and the footer!! throw.
        val title = lastChanceTrialData["title"] as String
        val purchaseBtnTitleView = findViewById<XMLTypefaceTextView>(R.id.lastChanceTrial)
        purchaseBtnTitleView.text = title

        val titleColor = lastChanceTrialData["title-color"] as String
        val subtitle = lastChanceTrialData["sub-title"] as String
        val footer = lastChanceTrialData["footer"] as HashMap<String, Any?>?
        val footerSubtitle = footer!!["footer-subtitle"] as String
        val footerSubtitleColor = footer!!["footer-subtitle-color"] as String

        val footerSubtitleText = findViewById<XMLTypefaceTextView>(R.id.termsAndService)
        // The footer subtitle goes into the same view that opens the terms screen when tapped.
        footerSubtitleText.text = footerSubtitle

        val footerFooterText = findViewById<XMLTypefaceTextView>(R.id.renewText)
        footerFooterText.text = subtitle

    }

    /**
     * set IHR LastChance trial data on CTA Button
     * @param purchaseBtn
     */
    private fun setClaimTrial(purchaseBtn: HashMap<String, Any?>) {
        // All four button keys must be present as strings, or the casts throw.
        val buttonTitle = purchaseBtn["button-title"] as String
        val buttonColor = purchaseBtn["button-color"] as String
        val buttonTitleColor = purchaseBtn["button-title-color"] as String
        val buttonUrl = purchaseBtn["button-url"] as String
        val claimTrialBtn = findViewById<XMLTypefaceTextView>(R.id.claimTrail)
        claimTrialBtn.text = buttonTitle
        // For example, "//asset/purchase?productIdentifier=abc" splits into
        // ["//asset/purchase?productIdentifier", "abc"], so split[1] is the product id "abc"; any
        // text after a second '=' is not used.
        val split = buttonUrl.split("=")

        findViewById<XMLTypefaceTextView>(R.id.claimTrail).setOnClickListener { v ->
            if (buttonUrl.startsWith("//asset/purchase?productIdentifier")) {
                if (split[1] != null) {
                    viewModel.paymentManager.purchaseProduct(split[1], "123")
                }
            } else {
                // Any other URL opens the full purchase screen, and this popup closes so it does
                // not stay underneath.
                PremiumPurchaseActivity.start(this)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // This pairs with the registration in onCreate, so the local broadcast manager no longer
        // keeps a reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the billing result so the payment manager can complete a purchase started from
        // the claim button.
        viewModel.paymentManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        private const val FEATURES_COUNT = 3

        /**
         * Starts the LastChanceTrialActivity.
         *
         * @param context    The Context.
         * @param intentFlags The additional Intent flags.
         */
        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, LastChanceTrialActivity::class.java)
            // Each flag is added to the intent; a null entry throws at the !!.
            for (flag in intentFlags) {
                intent.addFlags(flag!!)
            }
            // Callers that pass a non-activity context need to include FLAG_ACTIVITY_NEW_TASK in
            // intentFlags for Android to start the activity.
            context.startActivity(intent)
        }
    }
}
