package com.tellalio.android.argus.utils

import android.content.Context
import android.provider.Settings

class DeviceIdServiceImpl(val context: Context = AppContextProvider.context) : DeviceIdService {

    /**
     * Returns the ANDROID_ID setting, null where the device has none; the default context
     * requires AppContextProvider to be set first.
     */
    override fun getUUID(): String? = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID,
    )
}
