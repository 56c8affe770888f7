// A stand-in for the FoodLens library (com.tellalio.android.foodlenslibrary): only the members the
// app calls. There is no recognition engine: the camera screen answers with a food check-in
// holding one food log that the user then names and edits.
package com.tellalio.android.foodlenslibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

class FoodLens private constructor(val accessToken: String) {

    /** Opens the FoodLens camera; its result comes back with request code [REQUEST_CODE]. */
    fun launchCameraActivityForResult(activity: Activity, meal: String? = null) {
        activity.startActivityForResult(cameraIntent(activity, meal), REQUEST_CODE)
    }

    fun launchCameraActivityForResult(fragment: Fragment, meal: String? = null) {
        fragment.startActivityForResult(cameraIntent(fragment.requireContext(), meal), REQUEST_CODE)
    }

    private fun cameraIntent(context: Context, meal: String?): Intent =
            Intent(context, FoodLensCameraActivity::class.java).putExtra(FoodLensCameraActivity.EXTRA_MEAL, meal)

    companion object {
        const val REQUEST_CODE = 9001

        private var appContext: Context? = null
        private var lastAuthorized: FoodLens? = null

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext
        }

        @JvmStatic
        fun getLastAuthorizedInstance(): FoodLens? = lastAuthorized

        /** Authorizes with the user's access token; an empty token is refused. */
        @JvmStatic
        fun authorizedInstance(accessToken: String?, callback: (FoodLens?, Throwable?) -> Unit) {
            if (appContext == null) {
                callback(null, IllegalStateException("FoodLens.init was not called"))
                return
            }
            if (accessToken.isNullOrEmpty()) {
                callback(null, IllegalArgumentException("FoodLens needs an access token"))
                return
            }
            val instance = FoodLens(accessToken)
            lastAuthorized = instance
            callback(instance, null)
        }
    }
}
