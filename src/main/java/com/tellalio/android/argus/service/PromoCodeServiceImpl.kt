/*
 * Caches one promo code in private shared preferences and validates codes with the server, turning
 * the API's success and failure callbacks into a Single. The cache and the validation run
 * separately: validation neither reads nor stores the cached code.
 */
package com.tellalio.android.argus.service

import android.content.Context
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.PromoCodeRequest
import com.tellalio.android.argus.utils.Log
import io.reactivex.Single

class PromoCodeServiceImpl : PromoCodeService{

    companion object {

        /**
         * Preference file and key holding the single cached code; each cachePromoCode call
         * overwrites it.
         */
        const val PREF = "GB_Preferences"

        const val PROMO_CODE = "PROMO_CODE"

        const val RESPONSE_INVALID = "INVALID_CODE"
        const val RESPONSE_OUT_OF_USES = "OUT_OF_USES"
        const val RESPONSE_ALREADY_USED = "ALREADY_USED"
        const val RESPONSE_EXPIRED = "EXPIRED"
    }

    override fun cachePromoCode(promoCode: String, context: Context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREF,
            Context.MODE_PRIVATE
        ).edit().putString(
            PROMO_CODE,
            promoCode
        ).apply()
    }

    override fun getCachedPromoCode(context: Context): String? {
        val preferences =  context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        // A missing key and an empty stored value both read as null.
        return if (preferences.contains(PROMO_CODE) && preferences.getString(PROMO_CODE, "")!!.isNotEmpty()) return preferences.getString(PROMO_CODE, "") else null
    }

    override fun validatePromoCode(
        promoCode: String,
        lat: Double,
        lon: Double,
        override: Boolean
    ): Single<PromoCodeServiceResponse> {

        // The request starts only on subscription, and each subscriber triggers its own call.
        return Single.create { emitter ->

            API.getInstance()
                .asyncCallRequest(PromoCodeRequest(promoCode, lat, lon, override), object :
                    API.OnAPIAsyncResponse<String> {
                    override fun onAPIRequestSuccess(request: APIRequest<String>?, response: String?) {

                        try {

                            // Every successful reply maps to success=true, with the raw response
                            // text as the reason.
                            emitter.onSuccess(PromoCodeServiceResponse(true, response))


                        } catch (e: Exception) {
                            Log.e("LOG_TAG", "Exception while getting resposne ", e)
                            emitter.onError(e)
                        }


                    }

                    override fun onAPIRequestFailure(request: APIRequest<String>?, exception: APIException?) {

                        Log.i("LOG_TAG", "Exception while onAPIRequestFailure ", exception)

                        emitter.onError(exception!!)


                    }
                })
        }
    }
}
