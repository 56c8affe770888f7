package com.tellalio.android.argus.service

import android.annotation.TargetApi
import android.content.res.Configuration
import android.os.Build
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.API.OnAPIAsyncResponse
import com.tellalio.android.argus.api.model.TaggablePlace
import com.tellalio.android.argus.api.request.PlacesRequest
import com.tellalio.android.argus.utils.AppContextProvider
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

interface LocationService {
    /**
     * Retrieves taggable places for the provided [coordinates] asynchronously.
     *
     * @param coordinates LatLng coordinates for the retrieved places.
     * @param callback Triggered when the taggable places are retrieved.
     */
    fun getTaggablePlaces(
        coordinates: LatLng,
        callback: OnAPIAsyncResponse<MutableList<TaggablePlace?>>?
    )

    /**
     * Retrieves taggable places for the provided [coordinates] and the specified [name] asynchronously.
     *
     * @param coordinates LatLng coordinates for the retrieved places.
     * @param name Place name passed to the places request.
     * @param callback Triggered when the taggable places are retrieved.
     */
    fun getTaggablePlaces(
        coordinates: LatLng,
        name: String?,
        callback: OnAPIAsyncResponse<MutableList<TaggablePlace?>>?
    )

    /**
     * Retrieve system country code.
     *
     * @return ISO 3166-1 alpha-2 country code.
     */
    fun getSystemCountryCode(): String

    class Default : LocationService {
        private val api: API

        init {
            // The API singleton is captured once, when this Default is constructed.
            this.api = API.getInstance()
        }

        override fun getTaggablePlaces(
            coordinates: LatLng,
            callback: OnAPIAsyncResponse<MutableList<TaggablePlace?>>?
        ) {
            // Sends an empty name to the places request.
            val request = PlacesRequest(
                coordinates.latitude,
                coordinates.longitude,
                ""
            )
            // A null callback throws NullPointerException here, before any request is sent.
            api.asyncCallRequest(request, callback!!)
        }

        override fun getTaggablePlaces(
            coordinates: LatLng,
            name: String?,
            callback: OnAPIAsyncResponse<MutableList<TaggablePlace?>>?
        ) {
            // A null name throws NullPointerException here, before the request is built.
            val request = PlacesRequest(
                coordinates.latitude,
                coordinates.longitude,
                name!!
            )
            api.asyncCallRequest(request, callback!!)
        }

        override fun getSystemCountryCode(): String {
            val resources = AppContextProvider.context.resources
            val configuration = resources.configuration
            val primaryLocale: Locale?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) primaryLocale = getPrimaryLocale(configuration)
            else primaryLocale = getLegacyLocale(configuration)

            // Locale.country is an empty string when the locale carries no region, so callers may
            // receive "".
            return primaryLocale!!.country
        }

        @TargetApi(Build.VERSION_CODES.N)
        private fun getPrimaryLocale(configuration: Configuration): Locale? {
            // The locale list is ordered by user preference, so index 0 is the primary locale.
            return configuration.locales.get(0)
        }

        private fun getLegacyLocale(configuration: Configuration): Locale? {
            return configuration.locale
        }
    }
}
