/*
 * Outcome of a promo code check, with the server's response text.
 */
package com.tellalio.android.argus.service

data class PromoCodeServiceResponse(val success: Boolean, val reason: String?)
