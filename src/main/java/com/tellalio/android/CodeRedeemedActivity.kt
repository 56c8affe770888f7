/*
 * Purchase screen for a redeemed provider code. The intent extras supply the product id, referral
 * code and location, and the product id decides whether the screen shows trial or premium wording.
 * Tapping claim starts a purchase through PaymentManager. A local "premium_purchase_success"
 * broadcast makes the receiver call validatePromoCode with the stored code and coordinates. The
 * receiver is registered in onCreate and unregistered in onDestroy, before the payment manager is
 * released.
 */
package com.tellalio.android

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentManager
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CodeRedeemedActivity : RedeemPromoCodeActivity() {

    lateinit var referralCode: String
    /**
     * These stay 0.0 when the intent carries no coordinates, and they are passed to
     * validatePromoCode unchanged.
     */
    var lat: Double = 0.0
    var lon: Double = 0.0
    private var providerCodePurchase: Boolean = false
    private var providerCodeLocationRequest: Boolean = false
    private lateinit var paymentManager: PaymentManager

    companion object {
        private const val PRODUCT_ID = "PRODUCT_ID"
        var cleverTapEventsLogger: CleverTapEventsLogger = CleverTapEventsLogger()

        private const val REFERRAL_CODE: String = "REFERRAL_CODE"
        private const val LATITUDE: String = "Latitude"
        private const val LONGITUDE: String = "Longitude"

        /**
         * Launches the screen without extras, so productId and referralCode stay unset, and the
         * claim and broadcast paths check isInitialized before using them.
         */
        fun start(context: Context) {
            val intent = Intent(context, CodeRedeemedActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun logEvent() {
        val eventMap = mapOf(
            "Code" to referralCode,
            "Product ID" to productId
        )
        cleverTapEventsLogger.logEvent(
            "Provider Code - Purchase Screen",
            eventMap
        )
    }

    lateinit var productId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_redeemed)
        paymentManager = PaymentManager(this)
        // The receiver property is created when the activity is constructed, so it already exists
        // here even though it is declared below onCreate.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("premium_purchase_success"))
        // Extras are read only when PRODUCT_ID is present, and a caller that sends PRODUCT_ID must
        // also send REFERRAL_CODE, or the !! below throws NullPointerException.
        if (intent.getStringExtra(PRODUCT_ID) != null) {
            productId = intent.getStringExtra(PRODUCT_ID)!!
            lat = intent.getDoubleExtra(LATITUDE, 0.0)
            lon = intent.getDoubleExtra(LONGITUDE, 0.0)
            referralCode = intent.getStringExtra(REFERRAL_CODE)!!
        }
        logEvent()

        handleUIText()

        val claimTrail = findViewById<XMLTypefaceTextView>(R.id.claimTrail)
        claimTrail.setOnClickListener {
            // Both checks are needed because a launch through start() leaves these properties
            // unset, and reading them would throw UninitializedPropertyAccessException.
            if (this::productId.isInitialized && this::referralCode.isInitialized) {
                paymentManager.purchaseProduct(productId, referralCode)
            }
        }

        val closeIcon = findViewById<ImageView>(R.id.closeIcon)
        closeIcon.setOnClickListener {
            finish()
        }

        providerCodePurchase = AZB.getProviderCodePurchase()
        providerCodeLocationRequest = AZB.getProviderCodeLocationRequest()

    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                // Only productId is checked, because referralCode is set in the same onCreate
                // block, so an initialized productId means the code is set too.
                if (this@CodeRedeemedActivity::productId.isInitialized)
                    validatePromoCode(
                        referralCode,
                        lat,
                        lon,
                        true,
                        providerCodePurchase,
                        false,
                        true,
                        this@CodeRedeemedActivity,
                        ProgressDialog(context)
                    )
            }
        }
    }

    /**
     * Method to handle UI for 1-year trial and others
     */
    private fun handleUIText() {
        // The screen starts with the trial wording and a visible not-billed note, and the block
        // below overrides both for non-trial products.
        val notBilledText = findViewById<XMLTypefaceTextView>(R.id.notBilled)
        notBilledText.visibility = View.VISIBLE

        val claimTrialTextView = findViewById<XMLTypefaceTextView>(R.id.claimTrail)
        val claimMyTrail = getString(R.string.claim_my_trail)
        // claim_my_trail is a format string whose placeholder gets "TRIAL" here, or "PREMIUM" for
        // a non-trial product.
        claimTrialTextView.text = String.format(claimMyTrail, "TRIAL")

        val claimTrialTextViewBelow = findViewById<XMLTypefaceTextView>(R.id.claimTrailText)
        val claimTrial = getString(R.string.claim_trial)
        claimTrialTextViewBelow.text = String.format(claimTrial, "trial")

        val awesomeText = findViewById<XMLTypefaceTextView>(R.id.unlockTrailText)
        val unlockOneYearText = getString(R.string.unlock_one_year_trial)
        awesomeText.text = String.format(unlockOneYearText, "1-year trial", getString(com.karumi.dexter.R.string.app_name))

        // products without "trial" in their id get the premium texts instead of the trial ones
        if (intent.getStringExtra(PRODUCT_ID) != null) {
            productId = intent.getStringExtra(PRODUCT_ID)!!
            // The check is case-sensitive: an id such as "annual_trial" keeps the trial texts,
            // while "premium_annual" switches them to premium and hides the not-billed note.
            if (!productId.contains("trial")) {
                notBilledText.visibility = View.GONE

                claimTrialTextView.text = String.format(claimMyTrail, "PREMIUM")

                claimTrialTextViewBelow.text = String.format(claimTrial, "Premium")

                awesomeText.text = String.format(unlockOneYearText, "offer", getString(com.karumi.dexter.R.string.app_name))
            }
        }

    }

    /**
     * Every result goes to PaymentManager and super is not called, so any other request code is
     * seen only by PaymentManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        paymentManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Unregistering first keeps later broadcasts from calling validatePromoCode on an activity
        // that is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
        clearPaymentManager()
    }

    private fun clearPaymentManager() {
        // This guard skips release when onCreate never assigned paymentManager.
        if (this::paymentManager.isInitialized) {
            paymentManager.release()
        }
    }
}
