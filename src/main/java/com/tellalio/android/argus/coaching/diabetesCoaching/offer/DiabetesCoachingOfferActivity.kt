/*
 * Shows the coaching offer as a full-screen web page and turns the view model's events into
 * navigation. start() puts the offer address into an intent extra, and creteContentFragment builds
 * the offer fragment from whatever address it receives. onCreate subscribes to the view model's
 * two subjects: a payment URI is completed and handed to PaymentWebUriHandler, and a finish event
 * closes the screen. Both subscriptions are kept in disposables and are cleared in onDestroy.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.offer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.PaymentWebUriHandler
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView

class DiabetesCoachingOfferActivity : FullScreenWebViewActivity() {
    companion object {
        /**
         * Read once, when the companion object is first initialised; if it is null, start() stores
         * a null Uri under "ADDRESS_KEY".
         */
        private val URL = AZB.getOfferPurchaseScreenUrl()

        fun start(context: Activity) {
            val intent = Intent(context, DiabetesCoachingOfferActivity::class.java)
            intent.putExtra("ADDRESS_KEY", URL?.let { Uri.parse(it) })
            ContextUtils.startActivity(context, intent)
        }
    }

    private lateinit var viewModel: DiabetesCoachingOfferViewModel
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun creteContentFragment(
        address: Uri?,
        finishOnJson: Boolean,
        isSharable: Boolean,
        justXCloseButton: Boolean
    ): FullScreenWebViewFragment {
        // The flag parameters are never forwarded. The fragment always gets its own
        // fixed arguments, and without an address it falls back to the learn-more page.
        return if (address != null) {
            DiabetesCoachingOfferFragment.newInstance(address)
        } else {
            DiabetesCoachingOfferFragment.newInstance(Uri.parse("https://www.offer-host.example/coaching-learn-more"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        UiUtils.setupFullscreen(this)
        super.onCreate(savedInstanceState)
        setupViewModel()
        setupCloseButton()
    }

    override fun getContentView(): Int = R.layout.activity_diabetes_offer_layout

    private fun setupCloseButton() {
        // The layout from getContentView must contain R.id.cross, because the result is used
        // without a null check.
        val view = findViewById<CenteredCustomFontView>(R.id.cross)
        view.text = ArgusIconMap.getInstance().get("close")
        view.setOnClickListener { finish() }
    }

    private fun setupViewModel() {
        // The view model is scoped to this activity. Its PublishSubjects do not replay, so an
        // event sent while nothing is subscribed is lost.
        viewModel = ViewModelProviders.of(this).get(DiabetesCoachingOfferViewModel::class.java)

        viewModel.coachingPaymentActivityNavigation
            .subscribe({ uri: Uri ->
                val appliedUri = DeepLinkUtils.applySchemeIfRelative(uri)
                val handler = PaymentWebUriHandler()
                // If the handler declines the URI, the exception thrown inside onNext is passed to
                // logOnError rather than crashing on the spot.
                if (!handler.handleUri(this, appliedUri, null)) {
                    throw RuntimeException("Uri not handled!")
                }
            }, logOnError).let { disposables.add(it) }

        viewModel.finishNavigation
            .subscribe({ finish() }, logOnError).let { disposables.add(it) }
    }

    override fun onDestroy() {
        // Clearing here stops the subscriptions to the view model's subjects, so they no longer
        // hold this activity after it is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * The View parameter is unused. The call only forwards to the view model, whose payment
     * emission is handled in setupViewModel.
     */
    fun onGetStartedClick(view: View) {
        viewModel.onGetStarted()
    }
}
