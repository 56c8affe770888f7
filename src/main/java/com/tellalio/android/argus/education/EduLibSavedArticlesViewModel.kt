/*
 * Loads the saved articles each time the observing lifecycle resumes, and exposes the list, the
 * loading state and the tapped article through LiveData. Each load passes this object to
 * withLoading as the Loadable, so loading changes go to loadingLiveData. A successful result
 * replaces savedArticlesLiveData, while an error goes to logOnError and keeps the previous list.
 */
package com.tellalio.android.argus.education

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.SavedArticlesService
import com.tellalio.android.argus.education.articles.SavedArticlesServiceImpl
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import io.reactivex.functions.Consumer

/**
 * ViewModel for saved articles list in edu library
 */
class EduLibSavedArticlesViewModel(
    application: Application
) : DisposableViewModel(application), LifecycleObserver, Loadable {

    private val savedArticlesService: SavedArticlesService = SavedArticlesServiceImpl()

    //saved articles response
    val savedArticlesLiveData: MutableLiveData<List<EduLibArticle>> by lazy { MutableLiveData<List<EduLibArticle>>() }

    val loadingLiveData by lazy { MutableLiveData<Boolean>() }

    //move to article screen navigation
    val articleScreenNavigation by lazy { MutableLiveData<EduLibArticle>() }

    /**
     * The annotation lets the fragment's lifecycle registration trigger this method, so returning
     * to the screen reloads the list.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun refresh() {
        val disposable = savedArticlesService
            .loadSavedArticles()
            .withLoading(this)
            .subscribe(
                Consumer { savedArticlesLiveData.value = it },
                logOnError
            )
        // Each refresh creates a new subscription, and every one is handed to disposeOnDetach.
        disposeOnDetach(disposable)
    }

    /**
     * Called through the Loadable passed to withLoading in refresh, and it forwards the flag to
     * the fragment's progress bar.
     */
    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    /**
     * Called on click on saved article item
     */
    fun onArticleClick(article: EduLibArticle) {
        // Setting the value notifies the fragment's observer, which starts the article activity
        // with this article.
        articleScreenNavigation.value = article
    }
}
