/*
 * Holds a payment manager for a trial screen and passes through three trial-data getters from AZB.
 * initPayment must run before paymentManager is read. clearPaymentManager is reachable both from
 * an observed lifecycle's ON_DESTROY and from onCleared, so release may be called more than once.
 */
package com.tellalio.android.argus.main_menu

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.ads.PaymentManager
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class TrialViewModel(application: Application) : DisposableViewModel(application), LifecycleObserver {

    lateinit var paymentManager: PaymentManager

    fun initPayment(activity: DisposableActivity) {
        paymentManager = PaymentManager(activity)
    }

    fun fetchLastChanceTrialData() = AZB.getLastChanceTrial()
    fun fetchRegistrationGiftData() = AZB.getRegistrationGift()
    fun fetchPremiumTrialFeatures() = AZB.getPremiumTrialFeatures()

    override fun onCleared() {
        clearPaymentManager()
        super.onCleared()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clearPaymentManager() {
        // The isInitialized check lets clearing run even when initPayment was never called.
        if (::paymentManager.isInitialized) paymentManager.release()
    }

}
