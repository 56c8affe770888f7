/*
 * Runs a last-chance premium offer screen: a number counts down over a background image that
 * scrolls upward one step per tick, and when the count ends without a purchase the user is sent to
 * authentication. onCreate reads the texts, product id and timer length from AZB data, then sizes
 * the background from that timer; onResume starts the count. Each tick is a fade-in then fade-out
 * pair whose end callback schedules the next tick, so timerCounts and upgradePremium are shared
 * between that chain and the redeem button. Redeem stops the chain and either subscribes through
 * BillingProcessor, whose purchase callback uploads the receipt, or opens the general purchase
 * screen.
 */
package com.tellalio.android.argus.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.events.FBLogEventsHelper
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.LockableScrollView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity
import com.facebook.appevents.AppEventsLogger

class LastChanceCounterActivity : BasePremiumActivity(),
        BillingProcessor.IBillingHandler {

    /**
     * Analytics map from the AZB premium button, sent to the Facebook helper only when redeem is
     * tapped.
     */
    private var premiumAnalyticsData: HashMap<String, Any>? = null

    /**
     * Pixels the background scrolls up per tick, set by setupBackgroundAnimation from the timer
     * length.
     */
    private var scrollStep = 0.0f;
    /**
     * Current countdown value; it starts as the AZB timer and is lowered by one at the end of each
     * tick.
     */
    private var timerCounts = 0
    /**
     * Set by redeemClick; once true, the next fade-out end neither schedules another tick nor
     * opens authentication.
     */
    private var upgradePremium = false

    private var billingProcessor: BillingProcessor? = null
    /**
     * Second part of the AZB button url split on "="; when null, redeem opens
     * PremiumPurchaseActivity instead of subscribing.
     */
    private var productId: String? = null
    /**
     * Filled by onProductPurchased and read by updateReceiptToServer, so an upload sends the last
     * purchase seen.
     */
    private var purchaseReceipt: String = ""
    private var subscriptionPeriod: String = ""

    private var eventsLogger : AppEventsLogger ?= null

    private var cleverTapEventsHelper : CleverTapEventsLogger ? = null

    private var FBLogEventsHelper : FBLogEventsHelper ?= null

    /**
     * Copy of the timer length as read from AZB, kept while timerCounts counts down.
     */
    private var azbCounterValue = 0


    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setupFullscreen()
        setContentView(R.layout.activity_last_chance_counter)

        eventsLogger = AppEventsLogger.newLogger(this)

        cleverTapEventsHelper = CleverTapEventsLogger()
        FBLogEventsHelper = FBLogEventsHelper (this)

        // The result is not returned on: onCreate still builds the screen, and the consumer closes
        // the activity when the profile arrives.
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        // A premium user gets no countdown: the screen closes, opening the registration gift under its rule.
        if (isPremium) UserProfileRepositoryImpl().user.subscribe(OnCreateProfileConsumer(this))
        // Must run before setupBackgroundAnimation, which divides the scroll distance by the
        // timerCounts read here.
        getDataFromAZB()
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.orange_color), ContextCompat.getColor(this, R.color.orange_color))
        val closeButton = findViewById<CenteredCustomFontView>(R.id.cross)
        closeButton.text = ArgusIconMap.getInstance().get("close")
        closeButton.setOnClickListener {
            finish()
        }


        val redeemBtn : LinearLayout  = findViewById (R.id.redeemUser)
        redeemBtn.setOnClickListener {
            redeemClick()
        }

        billingProcessorInitiated()
        setupBackgroundAnimation()

        logFacebookEvent()

    }

    public override fun onResume() {

        super.onResume()
        // A timer of 0 or 1 never animates. Coming back to the screen restarts the chain from the
        // value reached so far.
        if (timerCounts > 1) {
            animateTextFromAZB(findViewById(R.id.counterView), timerCounts)
        }
    }

    private fun billingProcessorInitiated() {
        billingProcessor = BillingProcessor(this,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY", this)
    }

    override fun onBillingInitialized() {}

    override fun onProductPurchased(productId: String, transactionDetails: TransactionDetails?)
    {
        // Keeps the raw purchase response as the receipt and the product id as the period; both
        // are then sent together.
        purchaseReceipt = transactionDetails!!.purchaseInfo.responseData
        subscriptionPeriod = transactionDetails.purchaseInfo.purchaseData.productId
        updateReceiptToServer()
    }

    private fun updateReceiptToServer() {

        PremiumReceiptUploader.updateReceiptToServer(this, subscriptionPeriod, purchaseReceipt, object : PremiumCallbackInterface {
            override fun success() {
                // Success refreshes premium status; failure only closes the screen.
                refreshUserStatus(this@LastChanceCounterActivity)
            }

            override fun failure() {
                finish()
            }
        })
    }

    override fun onPurchaseHistoryRestored() {
        // Logs owned products and subscriptions without changing any state.
        if (billingProcessor != null) {
            for (sku in billingProcessor!!.listOwnedProducts())
                (Log.d(this.LOG_TAG, "Owned Managed Product: $sku"))
            for (sku in billingProcessor!!.listOwnedSubscriptions())
                (Log.d(this.LOG_TAG, "Owned Subscription: $sku"))
        }
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // A billing error with no Throwable shows nothing to the user.
        if (error != null) {
            ToastUtils.makeInfoToast(this,
                    "Error during subscription: " + error.message,
                    Toast.LENGTH_LONG).show()
        }
    }


    private fun logFacebookEvent() {
        // Uses a fresh logger instead of the eventsLogger field, so it works at any point in
        // onCreate.
        val eventsLogger = AppEventsLogger.newLogger(this)
        eventsLogger.logEvent("AA_Countdown Premium Open")
    }

    /*
     * reads the last chance countdown configuration from AZB and applies it to the screen
     */
    private fun getDataFromAZB() {
        var hashMap: HashMap<String, Any>?
        val azbCountername =  "CM"

        // FB or FB+ in any case would read the count-down data; with the name fixed at CM,
        // getLastChanceCounterData is read.
        if (azbCountername.equals("FB", ignoreCase = true) || azbCountername.equals("FB+", ignoreCase = true)) {
            hashMap = AZB.getLastChanceCounterDownData()
        } else {
            hashMap = AZB.getLastChanceCounterData()
        }


        // Each key is optional: a missing map or key leaves the layout's own text and the field
        // defaults as they are.
        if (hashMap != null) {
            if (hashMap.containsKey("countdown-last-chance")) {
                val countdownMap = hashMap["countdown-last-chance"] as HashMap<String, Any>?
                if (countdownMap != null) {
                    if (countdownMap.containsKey("title")) {
                        val title = findViewById<View>(R.id.textTitle) as XMLTypefaceTextView
                        title.text = countdownMap["title"].toString()
                    }

                    if (countdownMap.containsKey("description")) {
                        val description = findViewById<View>(R.id.description) as XMLTypefaceTextView
                        description.text = countdownMap["description"].toString()
                    }

                    if (countdownMap.containsKey("subtitle")) {
                        val subtitle = findViewById<View>(R.id.subtitle) as XMLTypefaceTextView
                        subtitle.text = countdownMap["subtitle"].toString()
                    }

                    if (countdownMap.containsKey("premium-btn")) {
                        val premiumBtnMap = countdownMap["premium-btn"] as HashMap<String, Any>

                        if (premiumBtnMap.containsKey("text")) {
                            val premiumBtnText = findViewById<View>(R.id.premiumbtntxt) as XMLTypefaceTextView
                            premiumBtnText.text = premiumBtnMap["text"].toString()
                        }
                        if (premiumBtnMap.containsKey("analytics")) {
                            premiumAnalyticsData = premiumBtnMap["analytics"] as HashMap<String, Any>?
                        }

                        if (premiumBtnMap.containsKey("url")) {
                            // For a url like "x?id=monthly" the split gives ["x?id", "monthly"],
                            // so productId is "monthly"; with "a=b=c" it is "b". A url without "="
                            // leaves productId null.
                            if (premiumBtnMap["url"].toString().contains("=")) {
                                val premiumtext = premiumBtnMap["url"].toString()
                                val sectionTexts = premiumtext.split("=".toRegex()).toTypedArray()
                              productId = sectionTexts[1]
                            }
                        }
                    }

                    if (countdownMap.containsKey("timer")) {
                        // Throws if the value is not an integer string.
                        timerCounts = (countdownMap["timer"]).toString().toInt()
                        azbCounterValue = timerCounts
                    }
                }
            }
            //variants for azb
            if (hashMap.containsKey("variant")) {
                val bundle = Bundle()
                val eventsLogger = AppEventsLogger.newLogger(this)
                bundle.putString("variant", hashMap["variant"].toString())
                eventsLogger.logEvent("Aazbvariant - last-chance-countdownscreen", bundle)
            }
        }
    }

    private fun setupBackgroundAnimation() {

        val screenWidth = DeviceUtils.getDeviceWidthPortait().toFloat()
        val screenHeight = DeviceUtils.getDeviceHeight().toFloat()

        // Scales the image to screen width keeping its aspect. The right-hand imageHeight is the
        // companion value 1023, since the local is not yet in scope. A 1080x1920 screen gives
        // about 5442.6 high, a scroll distance of about 3522.6, and with a timer of 10 a step of
        // about 352.3.
        val imageHeight = screenWidth / imageWidth * imageHeight
        val stepScroll = imageHeight - screenHeight
        scrollStep = stepScroll / timerCounts

        val mainViewImage = findViewById<ImageView>(R.id.mainView)
        val param = FrameLayout.LayoutParams(screenWidth.toInt(), imageHeight.toInt())
        mainViewImage.layoutParams = param
        mainViewImage.adjustViewBounds = true

        findViewById<ImageView>(R.id.mainView).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.countdown_background))

        // Posted so the scroll view has been laid out; smooth scrolling is off for the jump so it
        // lands at the bottom at once.
        Handler().post {
            findViewById<LockableScrollView>(R.id.backgroundScroll).setSmoothScrollingEnabled(false)
            findViewById<LockableScrollView>(R.id.backgroundScroll).fullScroll(View.FOCUS_DOWN);
            findViewById<LockableScrollView>(R.id.backgroundScroll).setSmoothScrollingEnabled(true)
        }
    }

    /*
     * animation for text from @param counterValue
     */

    private fun animateTextFromAZB(textView: TextView, counterValue: Int) {

            textView.text  = "" + counterValue
            // Each tick moves the view up one step, so after timerCounts ticks it has gone from
            // the bottom to the top of the image.
            findViewById<LockableScrollView>(R.id.backgroundScroll).scrollBy(0, (-scrollStep).toInt())

            var fade_in: Animation = AnimationUtils.loadAnimation(this, R.anim.translate_fadein_animation)
            var fade_out: Animation = AnimationUtils.loadAnimation(this, R.anim.translate_fade_out_animation)

        //fade in animation for text
        fade_in.startOffset = 0
        fade_in.duration = 500
        textView.animation = fade_in
        fade_in.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // Chains the ticks: the end of the fade-in hands the view to the fade-out, whose end
            // starts the next tick.
            override fun onAnimationEnd(animation: Animation) {
                fade_out.duration = 500
                textView.animation = fade_out
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        //fade out animation for text
        fade_out.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // With timer 3 the screen shows 3, 2, 1, and the end of the tick showing 1 opens
            // authentication. After redeem nothing happens here.
            override fun onAnimationEnd(animation: Animation) {
                if (!upgradePremium) {
                    if (timerCounts != 1) {
                        // Counts down from the value this call showed, not from whatever
                        // timerCounts holds by now.
                        timerCounts = counterValue - 1
                        animateTextFromAZB(textView, timerCounts)
                    } else {
                            AuthenticationActivity.start(this@LastChanceCounterActivity)
                            finish()
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    private fun logCleverTapEvent(event: String) {
        cleverTapEventsHelper!!.logPremiumPageEvents(
                event,
                "Last Chance CountDown"
        )
    }


    private fun redeemClick() {
        // Set first so the running tick ends the chain before the purchase flow takes over.
        upgradePremium = true

        //AA_Application Premium Select  selection Screen :Last Chance CountDown
        //CleverTap "Premium Page Viewed"

        if (premiumAnalyticsData != null)
            FBLogEventsHelper!!.logEvents(premiumAnalyticsData!!)

        var bundle: Bundle = Bundle()
        bundle.putString(KEY_SELECTION_SCREEN,"Last Chance CountDown")
        eventsLogger!!.logEvent(AA_APPLICATION_PREMIUM_SELECT,bundle)

        logCleverTapEvent("Premium Page Viewed")

        // With an AZB product the purchase runs here and the screen stays; without one the general
        // purchase screen replaces it.
        if (productId != null)
            purchaseProduct(productId)
        else {
            PremiumPurchaseActivity.start(this@LastChanceCounterActivity)
            finish()
        }
    }

    /**
     * @param identifier the identifier of the product
     */
    fun purchaseProduct(identifier: String?) {
        // An empty identifier falls back to the general purchase screen like a missing one.
        if (!TextUtils.isEmpty(identifier)) {
            billingProcessor!!.subscribe(this, identifier)
        } else {
            PremiumPurchaseActivity.start(this)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 1002 uploads the stored receipt; any other result goes to the billing
        // processor to handle.
        if (resultCode == RESULT_CODE) {
            updateReceiptToServer()
        } else if (billingProcessor != null && !billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            Log.e("unable to handle")
        }

    }

    override fun onDestroy() {
        // Released before super.onDestroy and set to null so later callbacks and results skip it.
        if (billingProcessor != null) {
            billingProcessor!!.release()
            billingProcessor = null
        }
        super.onDestroy()
    }

    companion object {

        private const val KEY_SELECTION_SCREEN = "Selection Screen"
        private const val AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select"

        private val LOG_TAG = LastChanceCounterActivity::class.java.simpleName

        /**
         * Pixel size of the countdown background image, used only for its aspect ratio.
         */
        private const val imageWidth = 203.0f
        private const val imageHeight = 1023.0f
        /**
         * Result code that triggers a receipt upload in onActivityResult.
         */
        private const val RESULT_CODE = 1002

        private const val LIMIT_MEASUREMENT_DATE = "04-04-2020"
        private const val DATE_FORMAT = "dd-MM-yyyy"
        /**
         * Intent extra key written by the start overloads that take isPremium.
         */
        private val IS_PREMIUM = "isPremium"

        fun start(context: Context) {
            val intent = createStartingIntent(context)
            start(context, intent)
        }

        fun start(context: Context, isPremium: Boolean) {
            val intent = createStartingIntent(context)
            intent.putExtra(IS_PREMIUM, isPremium)
            start(context, intent)
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
         */
        fun startNewTask(context: Context, isPremium: Boolean) {
            val intent = createStartingIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(IS_PREMIUM, isPremium)
            start(context, intent)
        }


        private fun start(context: Context, intent: Intent) {
            context.startActivity(intent)
        }

        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, LastChanceCounterActivity::class.java)
        }
    }
}
