package com.tellalio.android.argus.azb

import io.reactivex.Single

/** Downloads the remote app settings (a JSON document) for an app version. */
interface AzbService {
    fun getAppSettingsJson(versionCode: String): Single<String>
}
