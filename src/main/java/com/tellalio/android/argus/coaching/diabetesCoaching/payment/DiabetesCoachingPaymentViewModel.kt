/*
 * Backs the payment screen. loadPaymentUrl asks CoachingService for a checkout URL and publishes
 * it to webViewUrlLiveData. The view model also exposes a loading flag and two PublishSubjects
 * that signal closing the screen. The subjects keep no value, so only subscribers present at
 * emission see an event.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.payment

import android.app.Application
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.coaching.CoachingService
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioSingle

import io.reactivex.subjects.PublishSubject

class DiabetesCoachingPaymentViewModel(application: Application) : DisposableViewModel(application), Loadable {

    companion object {
        /**
         * Matched as a prefix of the encoded path, so "/stripe-checkout/cancel?id=1" matches
         * because the query is excluded, and "/stripe-checkout/cancelled" also matches.
         */
        private const val FINISH_NAVIGATION_URL_ENCODED_PATH = "/stripe-checkout/cancel"
    }

    private val coachingService: CoachingService = CoachingService.Default()

    val webViewUrlLiveData = MutableLiveData<Uri>()

    val loadingLiveData = MutableLiveData<Boolean>()

    val finishNavigation = PublishSubject.create<Any>()

    val finishAffinityNavigation = PublishSubject.create<Any>()

    /**
     * The loader is cleared here only on error. On success the web view's page callbacks hide it.
     */
    fun loadPaymentUrl(uri: Uri) {
        setLoadingVisible(true)
        coachingService.createCheckoutUrl(uri)
                .ioSingle()
                .subscribe({
                    webViewUrlLiveData.value = it
                }, {
                    setLoadingVisible(false)
                })
                .disposeOnDetach()
    }

    override fun showLoading() {
        super<Loadable>.showLoading()
    }

    override fun hideLoading() {
        super<Loadable>.hideLoading()
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    /**
     * Returns false when the URI has no path, letting the activity fall through to the default
     * handling.
     */
    fun onHandleUri(uri: Uri): Boolean {
        if (uri.encodedPath?.startsWith(FINISH_NAVIGATION_URL_ENCODED_PATH) == true) {
            finishNavigation.onNext(Any())
            return true
        }
        return false
    }

    /**
     * Called after the coach chat handler consumed a URI; the activity answers with
     * finishAffinity.
     */
    fun onCoachUriHandled() {
        finishAffinityNavigation.onNext(Any())
    }


}
