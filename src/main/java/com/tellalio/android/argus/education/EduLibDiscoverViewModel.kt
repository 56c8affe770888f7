/*
 * Loads course categories for the current user profile and publishes them, plus loading state and
 * navigation events, as LiveData for the fragment. Lifecycle callbacks drive loading: ON_CREATE
 * follows profile changes and ON_RESUME fetches the user once, and both paths end in
 * refresh(profile). A category click checks the course's premium flag against the user's before
 * choosing a destination. Every subscription is handed to disposeOnDetach.
 */
package com.tellalio.android.argus.education

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isPremium
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibDiscoverViewModel(application: Application) :
    DisposableViewModel(application), LifecycleObserver, Loadable {

    private val educationService: EduLibService = EduLibServiceImpl()
    private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()

    /**
     * Created on first access, so observers and setters always share one instance.
     */
    val articleTopicListLiveData: MutableLiveData<List<EduLibArticleCategory>> by lazy { MutableLiveData() }
    val loadingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    val articleListScreenNavigation: MutableLiveData<EduLibCourse> by lazy { MutableLiveData() }
    /**
     * Set to a new Any() per request; the payload is meaningless and only marks the event.
     */
    val premiumScreenNavigation: MutableLiveData<Any> by lazy { MutableLiveData() }

    /**
     * Each profile emitted from this stream triggers a full category reload.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun init() {
        disposeOnDetach(
            userRepository.userProfileChanges()
                .subscribe(
                    { refresh(it) },
                    logOnError
                )
        )
    }

    /**
     * Runs on every ON_RESUME, so categories are reloaded with a freshly fetched user each time
     * the screen returns.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun refresh() {
        disposeOnDetach(
            userRepository.getUser()
                .subscribe(
                    { refresh(it) },
                    logOnError
                )
        )
    }

    /**
     * All reload paths meet here, so the category request always uses the profile just received.
     */
    fun refresh(userProfile: UserProfile) {
        Log.d(LOG_TAG, "refreshing EduLib discover data")

        disposeOnDetach(
            educationService.provideArticleCategories(userProfile)
                .ioSingle()
                .withLoading(this)
                .subscribe({ articleTopicListLiveData.value = it }, logOnError)
        )
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    /**
     * The user is fetched at click time, so the premium check uses the current profile. A free
     * course opens the list, a premium course with a premium user opens the list, and a premium
     * course with a non-premium user opens the purchase screen.
     */
    fun onArticleCategoryClick(articleTopic: EduLibCourse) {
        disposeOnDetach(
            userRepository.getUser()
                .subscribe(
                    {
                        // Premium courses open only for premium users; others see the purchase screen
                        if (articleTopic.isPremium) {
                            if (it.isPremium) {
                                launchArticleListScreen(articleTopic)
                            } else {
                                premiumScreenNavigation.value = Any()
                            }
                        } else {
                            launchArticleListScreen(articleTopic)
                        }
                    },
                    logOnError
                )
        )
    }

    private fun launchArticleListScreen(articleTopic: EduLibCourse) {
        articleListScreenNavigation.value = articleTopic
    }

    companion object {
        /**
         * Resolves to the class's simple name, EduLibDiscoverViewModel.
         */
        private val LOG_TAG = EduLibDiscoverViewModel::class.java.simpleName
    }
}
