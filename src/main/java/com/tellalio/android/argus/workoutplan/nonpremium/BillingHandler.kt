/*
 * Receives the results of the billing library's purchase flow for the plans upgrade screen. On a
 * purchase it builds an UpdateReceipt from the product id and the purchase's response data. It
 * stores that receipt as pending through the screen's activity and, for a logged-in user, uploads
 * it. After a successful upload the premium status is checked again. Billing errors are only
 * logged, and restoring history or finishing setup does nothing.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.UpdateReceipt
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.premium.PremiumReceiptUploader
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError

/**
 * Purchases started from the plans upgrade screen: the receipt is sent to the server, which
 * decides the premium status; the status is then read again from the server.
 */
class BillingHandler(private val fragment: UpgradeWorkoutPlans) : BillingProcessor.IBillingHandler {

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Without transaction details, purchase info or response data there is no receipt to keep,
        // so nothing is stored or sent.
        val receipt = details?.purchaseInfo?.responseData ?: return
        val updateReceipt = UpdateReceipt(PremiumReceiptUploader.getDuration(productId), RECEIPT_TYPE, productId, receipt)
        // Kept as pending until the server has it, so a failed upload is retried later.
        fragment.activity?.let { PremiumPurchaseActivity.setPendingReceipt(it, updateReceipt.toString()) }
        // A user who is not logged in keeps only the pending receipt, and no upload is attempted
        // here.
        if (!SessionController.isUserLoggedIn()) return
        API.getInstance().asyncCallRequest(
            WorkoutPlanUpdateSubscribedReceiptRequest(updateReceipt.toString()),
            object : API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel> {
                override fun onAPIRequestSuccess(request: APIRequest<WorkoutPlanUpdateSubscribedReceiptModel>?, result: WorkoutPlanUpdateSubscribedReceiptModel?) {
                    // The success value is ignored, and an error from the status check goes to
                    // logOnError.
                    PremiumStatusHandler().checkAndSetUserStatus().subscribe({}, logOnError)
                }

                override fun onAPIRequestFailure(request: APIRequest<WorkoutPlanUpdateSubscribedReceiptModel>?, exception: APIException?) {
                    Log.e(UpgradeWorkoutPlans.LOG_TAG, "Receipt upload failed", exception)
                }
            })
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.e(UpgradeWorkoutPlans.LOG_TAG, "Billing error $errorCode", error)
    }

    override fun onBillingInitialized() {
    }

    companion object {
        /**
         * Sent as the receipt type of every UpdateReceipt built here.
         */
        private const val RECEIPT_TYPE = "com.fitnessbuddy.premium"
    }
}
