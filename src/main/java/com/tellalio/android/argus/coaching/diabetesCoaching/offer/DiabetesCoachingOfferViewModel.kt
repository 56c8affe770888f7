/*
 * Exposes the offer screen's navigation as two PublishSubjects for the activity to subscribe to.
 * onGetStarted logs an event and then emits the payment deeplink. finishNavigation has no emitter
 * in this class.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.offer

import android.app.Application
import android.net.Uri
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import io.reactivex.subjects.PublishSubject

class DiabetesCoachingOfferViewModel(application: Application) : DisposableViewModel(application) {
    val coachingPaymentActivityNavigation = PublishSubject.create<Uri>()
    val finishNavigation = PublishSubject.create<Any>()

    val cleverTapEventsLogger: CleverTapEventsLogger = CleverTapEventsLogger()

    fun onGetStarted() {
        // Logging comes before the emission, so the event is recorded even if handling the URI
        // fails later.
        cleverTapEventsLogger.logStripePurchaseOpen()
        navigateToCoachingPayment()
    }

    private fun navigateToCoachingPayment() {
        // The deeplink may be relative; the activity adds the scheme before handling it.
        val deeplink = AZB.getCoachingPaymentPageDeeplink()
        coachingPaymentActivityNavigation.onNext(deeplink)
    }
}
