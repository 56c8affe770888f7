/*
 * Builds the common header set for API calls from the app package, device details, a stored device
 * UUID and the AppsFlyer UID. Every call to create() reads these sources afresh and returns a new
 * Headers object. Missing pieces either get an empty value or are left out.
 */
package com.tellalio.android.argus.api

import android.content.Context
import android.content.pm.PackageInfo

import com.appsflyer.AppsFlyerLib
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.DeviceIdService
import com.tellalio.android.argus.utils.DeviceIdServiceImpl
import com.tellalio.android.argus.utils.DeviceInformation
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.TextUtils

import okhttp3.Headers

class HeadersFactoryImpl @JvmOverloads constructor(
    private val deviceIdService: DeviceIdService = DeviceIdServiceImpl(),
    private val context: Context = AppContextProvider.getContext()
) : HeadersFactory {

    companion object {
        private const val HTTP_HEADER_APPS_FLYER_ID: String = "appsflyerid"
        private const val HTTP_HEADER_X_CLIENT_ID: String = "X-Client-ID"
        private const val HTTP_HEADER_X_CLIENT_VERSION: String = "X-Client-Version"
        private const val HTTP_HEADER_X_DEVICE_HARDWARE: String = "X-Device-Hardware"
        private const val HTTP_HEADER_X_DEVICE_MODEL: String = "X-Device-Model"
        private const val HTTP_HEADER_X_DEVICE_NAME: String = "X-Device-Name"
        private const val HTTP_HEADER_X_DEVICE_UUID: String = "X-Device-UUID"
    }

    override fun create(): Headers {
        // Stays null when the package lookup fails; the version header is then sent as an empty
        // string rather than aborting the build.
        var packageInfo: PackageInfo? = null
        try {
            val packageManager = context.packageManager
            packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Throwable) {
            Log.e(LOG_TAG, "Could not extract version from package name!", e)
        }

        val deviceInfo = DeviceInformation.getInstance()
        val builder = Headers.Builder()
        API.addHeader(builder, HTTP_HEADER_X_CLIENT_ID, "YOUR_CLIENT_ID")
        val deviceId = deviceIdService.uuid
        // When TextUtils.isEmpty reports the UUID empty, the UUID header is left out.
        if (!TextUtils.isEmpty(deviceId)) {
            API.addHeader(builder, HTTP_HEADER_X_DEVICE_UUID, deviceId)
        }
        API.addHeader(
            builder,
            HTTP_HEADER_X_CLIENT_VERSION,
            packageInfo?.versionName ?: ""
        )
        API.addHeader(builder, HTTP_HEADER_X_DEVICE_MODEL, deviceInfo.deviceModel)
        API.addHeader(builder, HTTP_HEADER_X_DEVICE_HARDWARE, deviceInfo.deviceHardware)
        API.addHeader(builder, HTTP_HEADER_X_DEVICE_NAME, deviceInfo.deviceName)

        // The AppsFlyer header is added only when the SDK returns a non-null UID for this context.
        if (AppsFlyerLib.getInstance().getAppsFlyerUID(context) != null) {
            API.addHeader(
                builder,
                HTTP_HEADER_APPS_FLYER_ID,
                AppsFlyerLib.getInstance().getAppsFlyerUID(context)
            )
        }
        return builder.build()
    }
}
