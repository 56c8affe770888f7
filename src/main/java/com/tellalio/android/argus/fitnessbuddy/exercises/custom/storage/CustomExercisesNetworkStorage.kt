/*
 * Fetches custom exercises from the remote API as an Observable. Each subscription sends one
 * asynchronous CustomExercisesRequest built with the session from sessionProvider. The response
 * callback passes the API's success or failure on to the emitter.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.api.CustomExercisesRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.softwarehut.shrepository.domain.storage.WebReactiveStorage
import io.reactivex.Observable

class CustomExercisesNetworkStorage(
    private val api: API = API.getInstance(),
    private val sessionProvider: SessionProvider = SessionProvider()
) : WebReactiveStorage<CustomExercises> {

    companion object {
        val INFITINTE_ITEMS = -1
    }

    override fun readStream(id: String): Observable<CustomExercises> {
        // Observable.create runs this block once per subscription, so no request is sent until
        // something subscribes.
        return Observable.create { subscriber ->
            api.asyncCallRequest(
                CustomExercisesRequest(sessionProvider.provide()),
                object : API.OnAPIAsyncResponse<CustomExercises> {
                    override fun onAPIRequestFailure(request: APIRequest<CustomExercises>?, exception: APIException?) {
                        // A failure ends the stream with the API's exception.
                        subscriber.onError(exception!!)
                    }

                    override fun onAPIRequestSuccess(
                        request: APIRequest<CustomExercises>?,
                        response: CustomExercises?
                    ) {
                        // A null response is replaced by an empty CustomExercises, so a successful
                        // request emits exactly one value and then completes.
                        subscriber.onNext(response ?: CustomExercises())
                        subscriber.onComplete()
                    }
                })
        }
    }
}
