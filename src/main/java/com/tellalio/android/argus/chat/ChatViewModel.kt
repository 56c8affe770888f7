/*
 * Drives a chat screen between the signed-in user and their coach, publishing state through
 * LiveData and one-off events through PublishSubjects. init loads the user profile, then the
 * coach, then calls refresh, which fetches comments (marking them read) and the off-hours banner.
 * A 15-second interval repeats refresh while loadCommentsLiveData has an active observer. Text and
 * uploaded-photo messages go through postComment, and OnChatCommentPosted maps each result into
 * one item on commentSubject. emptyInitialUser acts as the not-loaded marker: comment loading and
 * posting do nothing while currentUser still equals it.
 */
package com.tellalio.android.argus.chat

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import com.tellalio.android.argus.api.model.PhotoUploadResponse
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.coaching.CoachingService
import com.tellalio.android.argus.common.Refreshable
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.uploadPhotoAsync
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ChatViewModel(app: Application) : DisposableViewModel(app), Refreshable {

    /**
     * Starts the user-then-coach load; the first comment fetch happens only after both requests
     * succeed.
     */
    fun init() {
        loadUserAndCoach()
    }

    private val chatService: ChatService = ChatServiceImpl()
    private val coachBannerMapper = CoachBannerMapper.Default()

    val userProfileRepository = UserProfileRepositoryImpl()
    private val coachingService: CoachingService = CoachingService.Default()

    /**
     * Both currentUser and currentCoach start with this value, so the screen title shows as the
     * name until loading finishes; comparisons against it with == decide whether the user is
     * loaded.
     */
    val emptyInitialUser = ChatUser("", getConcreteApplication().getString(R.string.chat_activity_title))

    val coachOffHoursBannerLiveData by lazy { MutableLiveData<CoachOffHoursBannerModel>() }

    val currentCoach: MutableLiveData<ChatUser> by lazy { MutableLiveData<ChatUser>().apply { value = emptyInitialUser } }

    val currentUser: MutableLiveData<ChatUser> by lazy { MutableLiveData<ChatUser>().apply { value = emptyInitialUser } }

    /**
     * Gets the whole mapped list on every successful fetch, including each poll.
     */
    val multipleCommentsSubject by lazy { PublishSubject.create<List<ChatCommentItem>>() }

    /**
     * Gets one item for each comment this user posts successfully.
     */
    val commentSubject by lazy { PublishSubject.create<ChatCommentItem>() }

    val fullscreenImageActivityNavigation by lazy { PublishSubject.create<Uri>() }

    val loading by lazy { MutableLiveData<Boolean>() }
    val hasReadComments by lazy { MutableLiveData<Boolean>() }
    val displayErrorToastMessage by lazy { MutableLiveData<String>() }

    val displayErrorDialog by lazy { MutableLiveData<ErrorDialogModel>() }

    /**
     * Holds no value; it only polls while observed.
     */
    val loadCommentsLiveData = AutoCommentsLoadLiveData()

    fun onImageCommentClick(it: ChatCommentItem) {
        // The !! throws for an item without an image, so call this only for image comments.
        fullscreenImageActivityNavigation.onNext(Uri.parse(it.image!!))
    }

    private fun loadUserAndCoach() {
        showLoading()

        // When offline, nothing is requested: the error dialog is shown and loading is cleared,
        // with no retry from here.
        if (InternetReachabilityManager.isOnline()) {
            userProfileRepository.user
                .ioSingle()
                .subscribe({
                    // The same mapper turns both the user profile and the coach into ChatUser
                    // values.
                    val userMapper = ChatUserMapper()
                    val user = userMapper.map(it)
                    currentUser.value = user
                    coachingService.getCoach().ioSingle()
                        .subscribe({
                            currentCoach.value = userMapper.map(it)
                            hideLoading()
                            // Runs only once both user and coach are set. Any failure before this
                            // point leaves the list empty until a poll runs with the user loaded.
                            refresh()
                        }, {
                            logChatLoadingError(it)
                        })
                        .disposeOnDetach()
                }, {
                    logChatLoadingError(it)
                })
                .disposeOnDetach()
        } else {
            logInternetConnectionError()
        }
    }

    private fun loadCurrentUserComments() {
        // Polls that tick before the user is loaded skip the comment fetch.
        if (currentUser.value == emptyInitialUser) return
        refresh(currentUser.value!!) {
            refresh(it)
        }
    }

    /**
     * hasReadComments is set to true on each successful fetch, before refresher handles the
     * comments; failures are only logged and clear loading.
     */
    private fun refresh(
        from: ChatUser,
        refresher: ((ChatComments) -> Unit)? = null
    ) {
        chatService.getCommentsAndMarkAsRead(from.userId)
            .ioSingle()
            .doOnSuccess { hasReadComments.value = true }
            .subscribe(
                refresher?.let { Consumer(it) },
                Consumer { logApiError(it) }
            )
            .disposeOnDetach()
    }

    private fun refresh(
        it: ChatComments
    ) {
        // Collects the comment authors through ChatUserMapper so the item mapper can build items
        // from them.
        val users = it.comments.map(ChatComment::from)
            .let(ChatUserMapper()::map)
        ChatCommentItemMapper.Default(users).map(it)
            .let { multipleCommentsSubject.onNext(it) }
    }

    /**
     * Called once loading finishes and on every poll tick; the banner is fetched even when the
     * user is not loaded yet.
     */
    override fun refresh() {
        loadCurrentUserComments()
        chatService.getCoachBanner().ioSingle()
            .subscribe(
                { setUpCoachBanner(it) },
                logOnError
            )
            .disposeOnDetach()
    }

    private fun setUpCoachBanner(it: CoachOffHoursBannerApiModel) {
        // The service decides visibility, and the mapper combines it with the API model into the
        // banner state.
        val shouldBeVisible = chatService.shouldBannerBeVisible(it)
        coachOffHoursBannerLiveData.value = coachBannerMapper.map(it, shouldBeVisible)
    }

    fun onNewMessage(text: String) {
        // Whitespace-only input such as "   " is blank, so it shows a toast and posts nothing.
        if (text.isBlank()) {
            displayErrorToastMessage.value = getConcreteApplication().getString(R.string.chat_blank_comment)
            return
        }
        val requestBody = ChatCommentPostRequest(text)
        postComment(requestBody).subscribe(OnChatCommentPosted().also {
            it.disposeOnDetach()
        })
    }

    fun onNewImageMessage(image: String) {
        // An image message has empty text and one image URL; loading is hidden on both outcomes
        // because onPhotoReceived showed it.
        val requestBody = ChatCommentPostRequest("", listOf(image))
        postComment(requestBody)
            .doOnSuccess { hideLoading() }
            .doOnError { hideLoading() }
            .subscribe(OnChatCommentPosted().also {
                it.disposeOnDetach()
            })
    }

    private fun postComment(requestBody: ChatCommentPostRequest): Single<ChatComment> {
        // The value starts as emptyInitialUser, so !! fails only if something stores null.
        val chatUser = currentUser.value!!
        return if (chatUser != emptyInitialUser) {
            chatService.postComment(chatUser.id, requestBody)
                .ioSingle()
        } else {
            // With the user not loaded, the Single never completes, so the observer sees neither
            // an item nor an error.
            Single.never()
        }
    }

    fun onPhotoReceived(photoUri: Uri) {
        // Hidden by onNewImageMessage's success or error hooks, or by logPhotoLoadingError. A
        // response with no href posts nothing and hides it directly.
        showLoading()
        uploadPhotoAsync(photoUri, object : API.OnAPIAsyncResponse<PhotoUploadResponse> {
            override fun onAPIRequestSuccess(request: APIRequest<PhotoUploadResponse>, response: PhotoUploadResponse?) {
                response?.href?.let {
                    onNewImageMessage(it)
                } ?: hideLoading()
            }

            override fun onAPIRequestFailure(request: APIRequest<PhotoUploadResponse>, exception: APIException) {
                logPhotoLoadingError(exception)
            }
        })
    }

    private fun showLoading() {
        loading.value = true
    }

    /**
     * Any handled error ends up here through logApiError.
     */
    internal fun hideLoading() {
        loading.value = false
    }

    private fun logInternetConnectionError() {
        getConcreteApplication().apply {
            displayErrorDialog.value = ErrorDialogModel(
                getString(R.string.internet_connection_error),
                getString(R.string.connection_error)
            )
        }
        hideLoading()
    }

    /**
     * Every other error helper ends here, so each handled error logs and clears the loading flag.
     */
    private fun logApiError(throwable: Throwable) {
        Log.e(TAG, throwable)
        hideLoading()
    }

    private fun logPostingCommentError(throwable: Throwable) {
        getConcreteApplication().apply {
            displayErrorDialog.value = ErrorDialogModel(getString(R.string.chat_comment_error))
        }
        logApiError(throwable)
    }

    internal fun logChatLoadingError(throwable: Throwable) {
        getConcreteApplication().apply {
            displayErrorToastMessage.value = getString(R.string.chat_loading_error)
        }
        logApiError(throwable)
    }

    private fun logPhotoLoadingError(exception: Throwable) {
        getConcreteApplication().apply {
            displayErrorToastMessage.value = getString(R.string.chat_photo_loading_error)
        }
        logApiError(exception)
    }

    private fun getConcreteApplication(): Application = getApplication()

    /**
     * LiveData calls onActive when it gets its first active observer and onInactive when it has
     * none left, so polling follows the screen's lifecycle.
     */
    inner class AutoCommentsLoadLiveData : LiveData<Any>() {

        val disposable = CompositeDisposable()

        // The first tick comes 15 seconds after activation, not at once, and one follows every 15
        // seconds after that.
        private val commentsAutoLoadInterval = 15L //seconds

        override fun onActive() {
            super.onActive()

            Observable
                .interval(commentsAutoLoadInterval, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refresh()
                }, {
                    logApiError(it)
                })
                .also {
                    disposable.add(it)
                }
        }

        override fun onInactive() {
            super.onInactive()
            // clear disposes the current interval but keeps the composite usable, so the next
            // onActive can add a new one.
            disposable.clear()
        }

    }

    /**
     * Each post creates its own observer, tied to the ViewModel through disposeOnDetach.
     */
    inner class OnChatCommentPosted : DisposableSingleObserver<ChatComment>() {
        override fun onSuccess(it: ChatComment) {
            val chatUser = currentUser.value!!
            // A post only completes once a user is loaded, so this check is a guard for a user
            // cleared in the meantime.
            if (chatUser == emptyInitialUser) {
                return
            }
            // Only the current user is passed to the mapper, because the posted comment is always
            // by this user.
            ChatCommentItemMapper.Default(setOf(chatUser)).map(it)
                .let { commentSubject.onNext(it) }
        }

        override fun onError(e: Throwable) {
            // Failures while offline show the connection dialog; otherwise the comment-error
            // dialog is shown.
            if (InternetReachabilityManager.isOnline()) {
                logPostingCommentError(e)
            } else {
                logInternetConnectionError()
            }
        }
    }

    companion object {
        private val TAG = ChatViewModel::class.java.name
    }

}
