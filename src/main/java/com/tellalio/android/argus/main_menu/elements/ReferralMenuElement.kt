/*
 * Supplies a white, always-enabled menu entry with no deep link that opens the provider code
 * set-up screen and then logs an analytics event saying it was opened from settings.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData

/**
 * Menu element for Referral.
 *
 *
 * It just opens provider code set up activity.
 *
 * @see ProviderCodeSetUpActivity
 */
internal class ReferralMenuElement(internal var providerCodeData: ProviderCodeData) : MenuElement() {

    override fun getCaption(context: Context): CharSequence {
        // The title from the provider code data wins when it has one; otherwise the caption falls
        // back to the string resource for referrals.
        return if (providerCodeData != null && providerCodeData.getCellTitle() != null) providerCodeData.getCellTitle() else context.getString(R.string.referral_text)
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getDrawableName(): String {
        return "FB-favOFF"
    }

    override fun executeOnClick(activity: Activity) {
        ProviderCodeSetUpActivity.start(activity,true)
        val cleverTapEventsLogger = CleverTapEventsLogger()
        cleverTapEventsLogger.logProviderCodeEvent("Provider Code - Open", "Settings")
    }

    override fun deepLinkUri(): Uri? = null
}
