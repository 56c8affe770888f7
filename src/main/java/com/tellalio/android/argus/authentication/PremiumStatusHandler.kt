/*
 * Fetches the user's premium status, stores it in UserProfile and pushes it to registered
 * observers. checkAndSetUserStatus parses the raw response body into PremiumStatus with the shared
 * JSON mapper. setPremiumStatus then writes UserProfile and calls notifyObservers, which reads the
 * value back from UserProfile before broadcasting it. Observers live in one companion-level
 * LooperAwareObservable, so every handler instance notifies the same set.
 */
package com.tellalio.android.argus.authentication

import android.os.Looper
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.PremiumApi
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.utils.Observer
import com.tellalio.android.argus.utils.ioSingle
import io.reactivex.Single
import javax.annotation.CheckReturnValue

class PremiumStatusHandler {

    val api: PremiumApi = ApiProvider.PREMIUM_API

    @CheckReturnValue
    @JvmOverloads
    fun checkAndSetUserStatus(session: Session? = SessionController.getDefaultSession()): Single<PremiumStatus> = session?.let {
            api.premiumStatus
                .map {
                    val mapper = ObjectMapperProvider.getSharedJsonInstance()
                    val aTree = mapper.readTree(it.string())
                    mapper.treeToValue(aTree, PremiumStatus::class.java)
                }
                .doOnSuccess { status ->
                    Log.d(this@PremiumStatusHandler.LOG_TAG, "Successfully retrieved premium status as: ${status.isPremium}")
                    setPremiumStatus(status)
                }
                .doOnError { setPremiumStatus(null) }
                .ioSingle()

    } ?: Single.error<PremiumStatus>(SessionInstanceNullException("Requested checking whether user is premium, but no Session instance passed to the handler")).also {
        setPremiumStatus(null)
    }


    private fun setPremiumStatus(value: PremiumStatus?) {
        UserProfile.setPremiumStatus(value)
        notifyObservers()
    }

    interface PremiumWatcher : Observer<PremiumStatus>

    companion object {
        private const val TAG = "PremiumStatusHandler"
        private val LOG_TAG = PremiumStatusHandler::class.java.simpleName

        @JvmStatic
        fun addPremiumObserver(observer: Observer<PremiumStatus>?) {
            if (observer != null) {
                // Registered together with the main Looper, while the initial update below is
                // called directly on the caller's thread.
                premiumStatusObservers.addObserver(observer, Looper.getMainLooper())
                if (UserProfile.getPremiumStatus() == null)
                    // Seeds a placeholder status with both fields null, so the read below has a
                    // value to hand the new observer.
                    UserProfile.setPremiumStatus(PremiumStatus(null, null))
                UserProfile.getPremiumStatus()?.also { status -> observer.update(premiumStatusObservers, status) }
            }
        }

        @JvmStatic
        fun removePremiumObserver(observer: Observer<PremiumStatus>) {
            premiumStatusObservers.deleteObserver(observer)
        }

        private val premiumStatusObservers: LooperAwareObservable<PremiumStatus> =
                LooperAwareObservable()

        fun notifyObservers() {
            // Sends nothing when UserProfile returns null for the status.
            UserProfile.getPremiumStatus()?.let { status -> premiumStatusObservers.notifyObservers(status) }
        }


    }
}
