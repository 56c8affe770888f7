/*
 * Persists the set of saved education articles as one JSON file through FilesService and offers
 * save, load, remove and lookup as Rx Completable and Single results. Each write reads the whole
 * file into a SavedArticles set, changes it in memory and writes it back. Matching and duplicate
 * detection therefore rest on EduLibArticle equality. containsArticle is built on
 * loadSavedArticles, so a lookup reads the full file.
 */
package com.tellalio.android.argus.education.articles

import com.tellalio.android.argus.files.FilesService
import com.tellalio.android.argus.files.FilesServiceImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioSingle

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

class SavedArticlesServiceImpl(
    private val filesService: FilesService = FilesServiceImpl()
) : SavedArticlesService {

    companion object {
        private const val STORAGE_FILE_NAME = "educationLibrarySavedArticles.json"
        private val LOG_TAG = SavedArticlesServiceImpl::class.java.simpleName
    }

    @CheckReturnValue
    override fun saveArticle(article: EduLibArticle): Completable {
        val completable = Completable.create { emitter ->
            var isSuccessful: Boolean
            if (filesService.fileExists(STORAGE_FILE_NAME)) {
                if (filesService.isFileEmpty(STORAGE_FILE_NAME)) {
                    filesService.writeJsonToFile(STORAGE_FILE_NAME, SavedArticles(article))
                    isSuccessful = true
                } else {
                    val articles = readFile()
                    val isAdded = articles.add(article)
                    if (isAdded) {
                        isSuccessful = true
                        filesService.writeJsonToFile(STORAGE_FILE_NAME, articles)
                    } else {
                        isSuccessful = false
                        Log.w(LOG_TAG, "There was duplicate in articles")
                    }
                }
            } else {
                // The result of createJsonFile decides success here, and no write follows.
                isSuccessful = createFile(article)
                if (!isSuccessful) {
                    Log.w(LOG_TAG, "Failed to create the file")
                }
            }
            if (isSuccessful) {
                emitter.onComplete()
            } else {
                emitter.onError(RuntimeException("Didn't save the article"))
            }
        }
        return completable.ioCompletable()
    }

    @CheckReturnValue
    override fun loadSavedArticles(): Single<List<EduLibArticle>> {
        val single = Single.create<List<EduLibArticle>> { emitter ->
            if (filesService.fileExists(STORAGE_FILE_NAME)) {
                val atricles = readFile()
                // toList copies the set into a plain list for callers; a missing file gives an
                // empty list rather than an error.
                emitter.onSuccess(atricles.articles.toList())
            } else {
                emitter.onSuccess(listOf())
            }
        }
        return single.ioSingle()
    }

    @CheckReturnValue
    override fun removeArticle(article: EduLibArticle): Completable {
        val completable = Completable.create { emitter ->
            var isSuccessful = true
            if (filesService.fileExists(STORAGE_FILE_NAME)) {
                val articles = readFile()
                if (!articles.isEmpty()) {
                    isSuccessful = articles.remove(article)
                    if (isSuccessful) {
                        filesService.writeJsonToFile(STORAGE_FILE_NAME, articles)
                    } else {
                        Log.w(LOG_TAG, "Failed to remove the article from list")
                    }
                }
            }
            if (isSuccessful) {
                emitter.onComplete()
            } else {
                emitter.onError(RuntimeException("Didn't remove the article"))
            }
        }
        return completable.ioCompletable()
    }

    /**
     * A null from readJsonFile becomes an empty set, so callers always get a mutable set to
     * change.
     */
    private fun readFile(): SavedArticles {
        val savedArticles = filesService.readJsonFile(STORAGE_FILE_NAME, SavedArticles::class.java)
        return if (savedArticles == null) {
            SavedArticles()
        } else savedArticles
    }

    private fun createFile(article: EduLibArticle): Boolean {
        return filesService.createJsonFile(STORAGE_FILE_NAME, SavedArticles(article))
    }

    /**
     * Membership is checked by EduLibArticle equality after a full load, and a read failure
     * arrives as this Single's error.
     */
    override fun containsArticle(article: EduLibArticle): Single<Boolean> {
        return loadSavedArticles().map { articles -> articles.contains(article) }
    }

    /**
     * The object written to and read from the storage file; because the set drops equal articles,
     * add returns false for an article already saved.
     */
    data class SavedArticles(
        val articles: MutableSet<EduLibArticle>
    ) {
        constructor() : this(mutableSetOf())
        constructor(article: EduLibArticle) : this(mutableSetOf(article))

        fun add(article: EduLibArticle): Boolean {
            return articles.add(article)
        }

        fun remove(article: EduLibArticle): Boolean {
            return articles.remove(article)
        }

        fun isEmpty(): Boolean {
            return articles.isEmpty()
        }
    }
}
