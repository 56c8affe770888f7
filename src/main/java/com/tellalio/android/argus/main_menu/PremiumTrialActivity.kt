/*
 * Shows a premium trial popup whose view model is bound to the layout and holds the payment
 * manager used for purchases and activity results. setUpViewModel must run before initPayment,
 * because viewModel is lateinit. A local broadcast with action "premium_purchase_success" closes
 * the popup; the receiver is registered in onCreate and unregistered in onDestroy.
 * initPremiumTrialFeatures fills the trial, features and terms texts and the OK button from a
 * nested feature map, and falls back to a "week" wording when the view model returns null. The
 * companion offers two start variants: fixed flags plus options, or caller flags.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.PremiumTrialPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

class PremiumTrialActivity : DisposableActivity() {

    private lateinit var binding: PremiumTrialPopupBinding
    private lateinit var viewModel: TrialViewModel

    /**
     * Ends the activity on the purchase-success action only, and ignores any other action.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.premium_trial_popup)
        setUpViewModel()
        viewModel.initPayment(this)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("premium_purchase_success"))

        if("CM" == "ihr"){
            initPremiumTrialFeatures()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun setUpViewModel() {
        // addObserver lets the view model follow this activity's lifecycle, and binding.viewModel
        // exposes it to the layout.
        viewModel = ViewModelProviders.of(this).get(TrialViewModel::class.java)
        lifecycle.addObserver(viewModel)
        binding.viewModel = viewModel
    }

    private fun initPremiumTrialFeatures() {
        val featuresMap = viewModel.fetchPremiumTrialFeatures()
        // Without a feature map, both texts use "week" as the period. With one, the map's values
        // replace them and the OK button is wired.
        if(null == featuresMap){
            val trialTextView = findViewById<XMLTypefaceTextView>(R.id.week_free_trial)
            trialTextView.text = getString(R.string.free_trial, "week")
            val featuresTextView = findViewById<XMLTypefaceTextView>(R.id.all_premium_features)
            featuresTextView.text = getString(R.string.premium_features, "week")
        }
        featuresMap?.let {
            setTrialPremiumText(it)
            setOkButton(it)
        }

        findViewById<XMLTypefaceTextView>(R.id.all_premium_features).setOnClickListener{
            PremiumPurchaseActivity.start(this)
        }

        findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener{
            TermsAndConditionsActivity.start(this)
        }

        // Any touch on the root layout ends the activity, and returning true marks the event
        // consumed.
        findViewById<ConstraintLayout>(R.id.mainLayout).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                finish()
                return true
            }

        })


    }

    /**
     * Expects "product" to hold a map with a "period-unit" and a nested "discount" map with its
     * own "period-unit"; a missing product or discount throws on the !! accesses. The discount
     * unit goes into the free-trial text, and the product unit into the features text.
     */
    private fun setTrialPremiumText(premiumTrialFeatures: HashMap<String, Any?>) {
        val product = premiumTrialFeatures["product"] as HashMap<String, Any?>?
        val discount = product!!["discount"] as HashMap<String, Any?>?
        val trialTextView = findViewById<XMLTypefaceTextView>(R.id.week_free_trial)
        trialTextView.text = getString(R.string.free_trial, discount!!["period-unit"])
        val featuresTextView = findViewById<XMLTypefaceTextView>(R.id.all_premium_features)
        featuresTextView.text = getString(R.string.premium_features, product["period-unit"])
        val text = findViewById<XMLTypefaceTextView>(R.id.terms)
        text.text = premiumTrialFeatures["terms"].toString()
    }

    private fun setOkButton(premiumTrialFeatures: HashMap<String, Any?>) {
        // Expects a "purchase-btn" map, whose "text" becomes the button label and whose "url"
        // decides the click action.
        val purchaseButton = premiumTrialFeatures["purchase-btn"] as HashMap<String, Any?>?
        val trialOkButton = findViewById<XMLTypefaceTextView>(R.id.okButton)
        trialOkButton.text = purchaseButton!!["text"].toString()
        val url = purchaseButton["url"].toString()
        // A url of "/asset/purchase?productIdentifier=abc" splits into
        // "/asset/purchase?productIdentifier" and "abc", and "abc" is the product passed to
        // purchaseProduct. Any other url opens PremiumPurchaseActivity and closes this popup.
        val splitValue = url.split("=")
        findViewById<XMLTypefaceTextView>(R.id.okButton).setOnClickListener{
            if (url.startsWith("/asset/purchase?productIdentifier")) {
                if(splitValue[1] != null)
                    viewModel.paymentManager.purchaseProduct(splitValue[1], "123")
            }
            else{
                PremiumPurchaseActivity.start(this)
                finish()
            }
        }
    }

    override protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands purchase-flow results to the payment manager held by the view model.
        viewModel.paymentManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Start this activity with an optional activity options.
         *
         * @param context         Context to start activity with.
         * @param options optional activity options.
         */
        @JvmStatic
        fun start(
                context: Context,
                options: Bundle?) {
            val intent = Intent(context, PremiumTrialActivity::class.java)
            // Combines the three flags in one addFlags call and passes options through to
            // startActivity.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent, options)
        }

        /**
         * Start this activity with given flags.
         *
         * @param context Context to start activity with.
         * @param intentFlags   activity flags.
         */
        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, PremiumTrialActivity::class.java)
            // Each vararg flag is added in order. A null element throws on !!, and passing no
            // flags gives a plain intent.
            for (flag in intentFlags) {
                intent.addFlags(flag!!)
            }
            context.startActivity(intent)
        }
    }

}
