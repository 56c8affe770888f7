/*
 * Runs promo code redemption for a screen that collects the code. validatePromoCode calls
 * PromoCodeService; on success it logs analytics events and shows a custom success dialog. On
 * error it either opens CodeRedeemedActivity with the product id and location, or shows a
 * retry/cancel alert with a mapped message. Continuing from the success dialog depends on login:
 * logged-in users have their premium status checked before PostPremiumActivity starts, and other
 * users have the code cached and are sent to AuthenticationActivity. onCreate must run before
 * validatePromoCode, since it sets promoService.
 */
package com.tellalio.android

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.APIServerException
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity
import com.tellalio.android.argus.service.PromoCodeService
import com.tellalio.android.argus.service.PromoCodeServiceImpl
import com.tellalio.android.argus.service.PromoCodeServiceResponse
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableActivity

import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer

open class RedeemPromoCodeActivity : DisposableActivity() {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var promoService: PromoCodeService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        promoService = PromoCodeServiceImpl()
    }

    /**
     * Builds a titleless dialog from custom_success_dialog. The continue row both runs
     * handleContinueClick and dismisses the dialog, so the dialog closes whichever branch the
     * login check takes.
     */
    private fun showSuccessDialog(promoCode: String, activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_success_dialog)
        // When a default session already exists, the register-account section is hidden.
        if (SessionController.getDefaultSession() != null) {
            hideRegisteredAccountView(dialog)
        }
        val continueLayout = dialog.findViewById<LinearLayout>(R.id.continueLayout)
        continueLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handleContinueClick(activity, promoCode)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun hideRegisteredAccountView(dialog: Dialog) {
        val registerAccountView = dialog.findViewById<LinearLayout>(R.id.registerAccountView)
        registerAccountView.visibility = View.GONE
    }

    private fun handleContinueClick(activity: Activity, promoCode: String) {
        if (SessionController.isUserLoggedIn()) {
            val status = PremiumStatusHandler()
            // The PremiumStatus value is not read. The callback runs the same steps on success or
            // error, so a failed status check is only logged and the user still reaches
            // PostPremiumActivity.
            val statusHandlerSubscription =
                status.checkAndSetUserStatus().subscribe(object : BiConsumer<PremiumStatus, Throwable> {
                    override fun accept(premiumStatus: PremiumStatus?, err: Throwable?) {
                        if (err != null) {
                            Log.e(err)
                        }
                        CleverTapEventsLogger().logProviderCodeUsedEvent(promoCode)
                        PostPremiumActivity.start(activity)

                        activity.finish()
                    }
                })
            disposeOnDestroy(statusHandlerSubscription)
        } else {
            // Not logged in yet: remember the code and send the user to sign in
            promoService.cachePromoCode(promoCode, activity)
            AuthenticationActivity.start(activity)
        }
    }

    /**
     * Finishes the given activity and starts ProviderCodeSetUpActivity with true. The
     * overridePendingTransition(0, 0) calls around these steps turn off the transition animations,
     * so the restart shows no animation.
     */
    private fun restartActivity(activity: Activity?) {
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
            ProviderCodeSetUpActivity.start(this,true)
            activity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Logs the location-screen event with the code and product id. It then forwards code, product
     * id and coordinates to CodeRedeemedActivity under the companion extra keys, and finishes the
     * calling activity so Back does not return to it.
     */
    private fun showNewScreen(productId: String, promoCode: String, lat: Double, lon: Double, activity: Activity) {
        val attributes: MutableMap<String, Any> = mutableMapOf()
        attributes["Code"] = promoCode
        attributes["Product ID"] = productId
        cleverTapEventsLogger.logEvent("Provider Code - Location Screen", attributes)
        val intent = Intent(this,CodeRedeemedActivity::class.java)
        intent.putExtra(PRODUCT_ID,productId)
        intent.putExtra(REFERRAL_CODE,promoCode)
        intent.putExtra(LATITUDE,lat)
        intent.putExtra(LONGITUDE,lon)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Turns a server reason into display text. A null response gives the already-used message, and
     * the four known codes map to their own strings. Any other text is returned unchanged, so a
     * detailMessage of "Server busy" is shown as "Server busy".
     */
    private fun mapResponse(response: String?,activity:Activity?): String {
        var responseMessage = response?: activity!!.getString(R.string.promo_code_already_used)
        if (response != null) {
            when (response) {
                "INVALID_CODE" ->
                    responseMessage = getString(R.string.invalid_promo_code)
                "EXPIRED" ->
                    responseMessage = getString(R.string.expired_promo_code)
                "OUT_OF_USES" ->
                    responseMessage = getString(R.string.promo_code_not_in_use)
                "ALREADY_USED" ->
                    responseMessage = getString(R.string.promo_code_already_used)
            }
        }
        return responseMessage
    }

    /**
     * The title holds the word Error and the mapped message on a second line. Retry dismisses the
     * alert, finishes this activity and calls restartActivity with the given one; Cancel only
     * dismisses the alert.
     */
    private fun showFailureDialog(response: String?, activity: Activity) {
        val responseMessage = mapResponse(response, activity)
        AlertDialog.Builder(activity)
            .setTitle("Error\n$responseMessage")
            .setPositiveButton(
                "Retry"
            ) { dialog, _ ->
                dialog.dismiss()
                finish()
                restartActivity(activity)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .show();
    }

    /**
     * Two overloads: this one records the code under "Code Used" together with the purchase flag,
     * and the one below records it under "Code" only.
     */
    private fun logEvent(eventName: String, code: String, purchaseRequired: Boolean) {
        val properties = mutableMapOf<String, Any>()
        properties["Code Used"] = code
        properties["Purchase Required"] = purchaseRequired
        cleverTapEventsLogger.logEvent(eventName, properties)
    }

    private fun logEvent(eventName: String, code: String) {
        val properties = mutableMapOf<String, Any>()
        properties["Code"] = code
        cleverTapEventsLogger.logEvent(eventName, properties)
    }


    /**
     * The progress dialog is dismissed in both callbacks if it is still showing. On success, the
     * location-screen event is logged only when locationRequired is set, then the redeemed event
     * is logged. The success dialog appears only while the activity is not finishing.
     */
    fun validatePromoCode(promoCode: String, lat: Double, lon: Double, postPromoCode: Boolean, override: Boolean, locationRequired: Boolean, purchaseRequired: Boolean, activity: Activity, progressBar: ProgressDialog) {

        promoService.validatePromoCode(promoCode, lat, lon, override)
            .subscribe(object : Consumer<PromoCodeServiceResponse> {
                override fun accept(response: PromoCodeServiceResponse?) {

                    if (progressBar.isShowing)
                        progressBar.dismiss()
                    if (locationRequired) {
                        logEvent("Provider Code - Location Screen", promoCode)
                    }
                    logEvent("Provider Code - Redeemed", promoCode, purchaseRequired)
                    if (ContextUtils.isNotFinishing(activity))
                        showSuccessDialog(promoCode, activity)
                }

            }, object : Consumer<Throwable> {
                override fun accept(error: Throwable?) {
                    if (progressBar.isShowing)
                        progressBar.dismiss()
                    // The error's text is searched for reason codes. PURCHASE_NEEDED routes to
                    // CodeRedeemedActivity with the exception's productId, and INVALID_CODE shows
                    // the invalid-code alert. Anything else shows detailMessage through
                    // mapResponse.
                    val serverException = error as APIServerException
                    if (serverException.toString().contains("PURCHASE_NEEDED")) {
                        showNewScreen(serverException.productId, promoCode, lat, lon, activity)
                    } else if (serverException.toString().contains("INVALID_CODE")) {
                        showFailureDialog("INVALID_CODE", activity)
                    } else {
                        showFailureDialog(serverException.detailMessage, activity)
                    }

                }
            })
    }

    /**
     * Holds the extra keys used by showNewScreen. The logger is a companion var, so every instance
     * of this activity shares it.
     */
    companion object {
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val REFERRAL_CODE = "REFERRAL_CODE"
        private const val LATITUDE = "Latitude"
        private const val LONGITUDE = "Longitude"
        private var cleverTapEventsLogger = CleverTapEventsLogger()
    }

}
