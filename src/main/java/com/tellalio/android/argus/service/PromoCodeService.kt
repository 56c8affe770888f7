package com.tellalio.android.argus.service

import android.content.Context
import io.reactivex.Single

/**
 * Promo (provider) codes: keeps the last code entered and checks codes with the server.
 */
interface PromoCodeService {

    fun cachePromoCode(promoCode: String, context: Context)

    /** The cached code, or null when none (or an empty one) is stored. */
    fun getCachedPromoCode(context: Context): String?

    /**
     * Checks the code at the given location; [override] redeems it even if the user already has
     * one. A refused code fails the Single with an APIServerException naming the reason.
     */
    fun validatePromoCode(promoCode: String, lat: Double, lon: Double, override: Boolean): Single<PromoCodeServiceResponse>
}
