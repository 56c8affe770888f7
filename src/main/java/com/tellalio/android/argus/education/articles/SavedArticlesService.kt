/*
 * Declares the bookmark store for education articles as Rx calls, where saving, loading, removing
 * and the membership check each finish or emit asynchronously.
 */
package com.tellalio.android.argus.education.articles

import io.reactivex.Completable
import io.reactivex.Single

/** The articles the user bookmarked. */
interface SavedArticlesService {
    fun saveArticle(article: EduLibArticle): Completable

    fun loadSavedArticles(): Single<List<EduLibArticle>>

    fun removeArticle(article: EduLibArticle): Completable

    fun containsArticle(article: EduLibArticle): Single<Boolean>
}
