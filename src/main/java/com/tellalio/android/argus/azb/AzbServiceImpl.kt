/*
 * Fetches the settings for a fixed package id and the given version code, emitting each response
 * body as a string.
 */
package com.tellalio.android.argus.azb

import com.tellalio.android.argus.api.ApiProvider

import io.reactivex.Single

class AzbServiceImpl : AzbService {

    override fun getAppSettingsJson(versionCode: String): Single<String> =
            ApiProvider.APP_SETTINGS_API.getAppSettings("com.tellalio.android.caloriesbuddy", versionCode)
                    .map { it.string() }

}
