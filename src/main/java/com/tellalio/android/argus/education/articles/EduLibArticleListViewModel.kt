/*
 * Holds the state of the article list screen. init publishes a course and its articles on two
 * LiveData streams, and onArticleClick publishes the chosen article on a third stream, which the
 * screen treats as a request to open it.
 */
package com.tellalio.android.argus.education.articles

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.education.EduLibCourse
import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibArticleListViewModel(application: Application) : DisposableViewModel(application) {
    val service: EduLibService = EduLibServiceImpl()
    val topViewsLiveData by lazy { MutableLiveData<EduLibCourse>() }
    val articleListLiveData by lazy { MutableLiveData<List<EduLibArticle>>() }
    val articleScreenNavigation by lazy { MutableLiveData<EduLibArticle>() }

    fun init(topic: EduLibCourse) {
        topViewsLiveData.value = topic
        // The articles come straight from the course object, so there is no loading step.
        articleListLiveData.value = topic.articles
    }

    fun onArticleClick(article: EduLibArticle) {
        // LiveData keeps this value, so an observer attached later also receives the last clicked
        // article.
        articleScreenNavigation.value = article
    }
}
