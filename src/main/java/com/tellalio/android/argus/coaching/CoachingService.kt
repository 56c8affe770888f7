/*
 * Answers coaching questions for the app through RxJava types: premium status, questionnaire
 * completion, chat button visibility, coaching details and their updates, the assigned coach, and
 * a checkout link. Default pulls these from the assets service, the client questionnaire service,
 * the location service, AZB settings, the coaching chat API and the user profile repository.
 * Visibility zips three boolean sources into one answer. getCoach runs two requests in a row,
 * because the coach's user id is only known from the coaching detail. The checkout link starts
 * from the signed-in user's profile, adds query parameters to the given Uri, then decodes it.
 */
package com.tellalio.android.argus.coaching

import android.net.Uri
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.CoachingChatApi
import com.tellalio.android.argus.api.model.CoachingDetail
import com.tellalio.android.argus.api.model.CoachingDetails
import com.tellalio.android.argus.api.model.UpdateCoachingStatusRequest
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.UserRequest
import com.tellalio.android.argus.apiAssets.ApiAssetsService
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.service.ClientQuestionnaireService
import com.tellalio.android.argus.service.ClientQuestionnaireServiceImpl
import com.tellalio.android.argus.service.LocationService
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.functions.Function3
import java.net.URLDecoder
import org.reactivestreams.Publisher

interface CoachingService {

    fun determineHasCoachingPremium(): Single<Boolean>
    fun determineIsQuestionnaireCompleted(): Single<Boolean>
    fun determineIsChatButtonVisible(): Single<Boolean>
    fun getCoachingDetails(): Single<CoachingDetails>
    fun getCoachingDetail(): Single<CoachingDetail>
    fun getCoachingDetail(userId: String): Single<CoachingDetail>
    fun updateCoachingDetail(userId: String, request: UpdateCoachingStatusRequest): Completable
    fun getCoach(): Single<User>
    fun createCheckoutUrl(existingUri: Uri): Single<Uri>

    /**
     * The assets and location services can be passed in, but the user repository and questionnaire
     * service are always built here, and every instance shares the one companion coachingChatApi.
     */
    class Default(
            private val assetsService: ApiAssetsService = ApiAssetsService.Default(),
            private val locationService: LocationService = LocationService.Default()
    ) : CoachingService {

        private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()
        private val clientQuestionnaireService: ClientQuestionnaireService = ClientQuestionnaireServiceImpl()

        override fun determineHasCoachingPremium(): Single<Boolean> {
            return assetsService.determineHasCoachingPremium()
        }

        override fun determineIsQuestionnaireCompleted(): Single<Boolean> {
            return clientQuestionnaireService.getClientQuestionnaire()
                .map { it.isCompleted }
        }

        // Single.zip waits for all three sources and fails if any of them fails. For example, a
        // country mismatch with premium still gives (false && true) || true = true, while a
        // country match with the bubble flag off and no premium gives false.
        override fun determineIsChatButtonVisible(): Single<Boolean> {
            return Single.zip(
                    determineIsAvailableInCountry(),
                    determineShouldShowChatBubble(),
                    determineHasCoachingPremium(),
                    Function3 { isAvailableInCountry: Boolean, isFabVisible: Boolean, hasCoachingPremium: Boolean ->
                        (isAvailableInCountry && isFabVisible) || hasCoachingPremium
                    }
            )
        }

        private fun determineShouldShowChatBubble(): Single<Boolean> {
            // The flag is read when this method is called, not on subscribe, so the zipped Single
            // keeps the value from the moment it was built.
            val showChatBubble = AZB.getShowChatBubble()
            Log.d(LOG_TAG, "showChatBubble $showChatBubble")
            return Single.just(showChatBubble)
        }

        private fun determineIsAvailableInCountry(): Single<Boolean> {
            // The system code is taken when the Single is built, while the chat country key is
            // read later, inside the publisher, each time it is subscribed.
            val systemCountryCode = locationService.getSystemCountryCode()
            return Single.fromPublisher(Publisher<Boolean> { subscriber ->
                val keyChatCountryCode = AZB.getKeyChatCountryCode()
                // A Single built from a Publisher needs exactly one item followed by completion,
                // so each branch emits once and the early return stops a second false from being
                // sent.
                if (keyChatCountryCode?.value == systemCountryCode) {
                    subscriber.onNext(true)
                    subscriber.onComplete()
                    return@Publisher
                }
                subscriber.onNext(false)
                subscriber.onComplete()
            })
        }

        override fun getCoachingDetail(): Single<CoachingDetail> {
            return coachingChatApi.getCoachingDetail()
        }

        override fun getCoachingDetails(): Single<CoachingDetails> {
            return coachingChatApi.getCoachingDetails()
        }

        override fun getCoachingDetail(userId: String): Single<CoachingDetail> {
            return coachingChatApi.getCoachingDetail(userId)
        }

        override fun getCoach(): Single<User> {
            // flatMap starts the user request only after the detail arrives, so a failed detail
            // fetch ends the chain before any user request is made.
            return getCoachingDetail().flatMap { coachingDetail ->
                Single.create { emitter: SingleEmitter<User> ->
                    API.getInstance().asyncCallRequest(UserRequest(coachingDetail.coachId), object : API.OnAPIAsyncResponse<User> {
                        override fun onAPIRequestSuccess(apiRequest: APIRequest<User>, response: User) {
                            emitter.onSuccess(response)
                        }

                        override fun onAPIRequestFailure(apiRequest: APIRequest<User>, apiException: APIException) {
                            emitter.onError(apiException)
                        }
                    })
                }
            }
        }

        override fun updateCoachingDetail(userId: String, request: UpdateCoachingStatusRequest): Completable {
            return coachingChatApi.updateCoachingDetail(userId, request)
        }

        override fun createCheckoutUrl(existingUri: Uri): Single<Uri> {
            // The user comes from the repository, and the Uri is built in map, so a repository
            // error reaches the subscriber unchanged.
            return userRepository.getUser()
                .map { user ->
                    createCheckoutUrl(user, existingUri)
                }
        }

        // Five parameters are added after any query the Uri already has, in a fixed order: client
        // id, user id, plan id, line item name, then line item price.
        private fun createCheckoutUrl(user: UserProfile, existingUri: Uri): Uri {
            val planId = AZB.getPlanId()
            val builder = existingUri.buildUpon()
            builder.appendQueryParameter(CLIENT_ID_PARAMETER_NAME, "CHECKOUT_CLIENT_ID_PLACEHOLDER")
            builder.appendQueryParameter(USER_ID_PARAMETER_NAME, user.id)
            builder.appendQueryParameter(PLAN_ID_PARAMETER_NAME, planId)
            builder.appendQueryParameter(LINE_ITEM_NAME_PARAMETER_NAME, EMPTY_PARAMETER_VALUE)
            builder.appendQueryParameter(LINE_ITEM_PRICE_PARAMETER_NAME, EMPTY_PARAMETER_VALUE)
            var uriStr = builder.build().toString()
            Log.d("DECODED_URI", "tostring $uriStr")
            // Decode several times to undo nested percent-encoding
            uriStr = URLDecoder.decode(uriStr, "UTF-8")
            Log.d("DECODED_URI", uriStr)
            uriStr = URLDecoder.decode(uriStr, "UTF-8")
            Log.d("DECODED_URI", uriStr)
            uriStr = URLDecoder.decode(uriStr, "UTF-8")
            Log.d("DECODED_URI", uriStr)
            // The fully decoded string is parsed again, so the returned Uri is built from that
            // decoded text and not from the builder's output.
            return Uri.parse(uriStr)
        }

        companion object {
            private val LOG_TAG = CoachingService::class.java.simpleName
            private const val CLIENT_ID_PARAMETER_NAME = "clientid"
            private const val USER_ID_PARAMETER_NAME = "userid"
            private const val PLAN_ID_PARAMETER_NAME = "planid"
            private const val LINE_ITEM_NAME_PARAMETER_NAME = "lineitemname"
            private const val LINE_ITEM_PRICE_PARAMETER_NAME = "lineitemprice"
            private const val EMPTY_PARAMETER_VALUE = ""

            /**
             * Held in the companion, so every Default instance uses this same API object.
             */
            private val coachingChatApi: CoachingChatApi = ApiProvider.COACHING_CHAT_API
        }
    }
}
