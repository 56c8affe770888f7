/*
 * Connects the app's food detection flow to the FoodLens library. A launch call builds an access
 * token from the current session, gets an authorized FoodLens instance and then opens the
 * library's camera screen. The subscription is tied to the activity or fragment, so it is disposed
 * on detach. When the camera screen finishes, parseDetectionResult turns the returned intent into
 * a FoodLensDetectionResult.
 */
package com.tellalio.android.argus.foodDetection

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.tellalio.android.argus.api.model.FoodLensToken
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.serialization.JacksonJsonServiceImpl
import com.tellalio.android.argus.serialization.JsonService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.foodlenslibrary.FoodLens

import io.reactivex.Single

class FoodLensService(
        private val context: Context = AppContextProvider.getContext(),
        private val jsonService: JsonService = JacksonJsonServiceImpl()
) : FoodDetectionService<FoodLensDetectionResult> {

    companion object {
        private const val FOOD_LENS_TOKEN_GRANT_TYPE = "foodapi"
    }

    private fun authorizeInstance(): Single<FoodLens> {
        // This throws at once, outside the Single, when there is no session, so the error reaches
        // the caller of launchDetectionForResult rather than the subscriber's error handler.
        val accessToken = obtainAccessToken()
        return authorizeInstance(accessToken)
    }

    private fun authorizeInstance(accessToken: FoodLensToken) = Single.create<FoodLens> { emitter ->
        val instance = FoodLens.getLastAuthorizedInstance()
        if (instance == null) {
            FoodLens.init(context)
            FoodLens.authorizedInstance(accessToken.accessToken) { authorizedInstance, error ->
                if (authorizedInstance != null) {
                    emitter.onSuccess(authorizedInstance)
                } else {
                    // If the library reports neither an instance nor an error, the Single still
                    // fails instead of never completing.
                    emitter.onError(error ?: RuntimeException("Error when authorizing instance of FoodLens"))
                }
            }
        } else {
            emitter.onSuccess(instance)
        }
    }

    private fun obtainAccessToken(): FoodLensToken {
        val session = SessionController.getDefaultSession()
        return if (session != null) {
            val accessToken = session.accessToken
            FoodLensToken(accessToken)
        } else {
            throw RuntimeException("User is not logged in for FoodLens usage.")
        }
    }

    override fun launchDetectionForResult(activity: DisposableActivity, meal: String) {
        val registration = authorizeInstance()
                .subscribe(
                        { it.launchCameraActivityForResult(activity, meal = meal) },
                        { logOnError(it) }
                )
        // Disposing on detach drops a pending authorization result, so the camera is not launched
        // for a view that is gone.
        activity.registerDetachAction { registration.dispose() }
    }

    override fun launchDetectionForResult(fragment: DisposableFragment, meal: String) {
        val registration = authorizeInstance()
                .subscribe(
                        { it.launchCameraActivityForResult(fragment, meal = meal) },
                        { logOnError(it) }
                )
        fragment.registerDetachAction { registration.dispose() }
    }

    override fun parseDetectionResult(requestCode: Int, resultCode: Int, data: Intent?): FoodLensDetectionResult? {
        // Only request code 9001, with result code 9001 or RESULT_OK and a non-null intent, is
        // parsed; for example, request 9001 with RESULT_CANCELED returns null.
        if (requestCode == 9001 && (resultCode == 9001 || resultCode == Activity.RESULT_OK) && data != null) {
            val jsonFoodCheckin: String? = data.getStringExtra("Food_Checkin")
            if (jsonFoodCheckin != null) {
                val result = jsonService.fromJson(jsonFoodCheckin, FoodLensDetectionResult::class.java)
                for (foodLog in result.foodLogs) {
                    // Each food log gets its own remote id as its parent id before the result is
                    // returned.
                    foodLog.setParentId(foodLog.remoteId)
                }
                return result
            }
        }
        return null
    }
}
