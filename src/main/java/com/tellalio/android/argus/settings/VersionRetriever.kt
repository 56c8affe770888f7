package com.tellalio.android.argus.settings

import android.content.pm.PackageManager
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log

/**
 * Reads the installed app's version from the package manager.
 */
object VersionRetriever {

    private const val LOG_TAG = "VersionRetriever"

    /**
     * The version code as text (the app settings are synced per version), or "0" if the package
     * info cannot be read.
     */
    @JvmStatic
    fun getVersionCode(): String {
        return try {
            val context = AppContextProvider.getContext()
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(LOG_TAG, "Could not read the version code", e)
            "0"
        }
    }

    /**
     * The version name, or an empty string if the package info cannot be read.
     */
    @JvmStatic
    fun getVersionName(): String {
        return try {
            val context = AppContextProvider.getContext()
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(LOG_TAG, "Could not read the version name", e)
            ""
        }
    }
}
