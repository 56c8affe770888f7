/*
 * Builds the education library's article categories from four remote lists: categories, authors,
 * articles and courses. Each list is read from its own JSON cache file if that file exists, and
 * fetched from its remote URL only when it doesn't. Every successful fetch rewrites that list's
 * cache file. provideArticleCategories waits for all four lists and hands them to the mapper
 * together with the user's premium flag. cacheLibraryData refetches all four URLs one after
 * another and overwrites the caches, whether or not cache files already exist.
 */
package com.tellalio.android.argus.education

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isPremium
import com.tellalio.android.argus.education.api.EduLibApi
import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse
import com.tellalio.android.argus.files.FilesService
import com.tellalio.android.argus.files.FilesServiceImpl
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function4

/**
 * The library model is the only constructor argument, so it is the one collaborator a caller can
 * replace; its default is looked up once, when the object is created. If it is null, every URL is
 * treated as absent and the feature reports itself disabled.
 */
class EduLibServiceImpl(
    private val azbEducationLibraryModel: AZBEduLibModel? = AZB.getEducationLibraryData()
    ) : EduLibService {

    /**
     * The mapper, file service and API are created here and cannot be swapped from outside.
     */
    private val mapper: EduLibMapper = EduLibMapperImpl()

    private val fileService: FilesService = FilesServiceImpl()

    private val api: EduLibApi = ApiProvider.EDUCATION_LIBRARY_API

    /**
     * The result is built from the four lists plus userProfile.isPremium, so the same cached data
     * can map differently for premium and non-premium users.
     */
    override fun provideArticleCategories(userProfile: UserProfile): Single<List<EduLibArticleCategory>> {
        val categoriesRead = readAndCacheCategories()
        val authorsRead = readAndCacheAuthors()
        val articlesRead = readAndCacheArticles()
        val coursesRead = readAndCacheCourses()

        // zip subscribes to all four sources and emits only once each has produced a value; an
        // error from any one of them fails the whole Single.
        return Single.zip(
            categoriesRead,
            authorsRead,
            articlesRead,
            coursesRead,
            Function4 { categories: List<EduLibApiCategory>,
                        authors: List<EduLibApiAuthor>,
                        articles: List<EduLibApiArticle>,
                        courses: List<EduLibApiCourse> ->
                mapper.map(
                    categories,
                    authors,
                    articles,
                    courses,
                    userProfile.isPremium
                )
            }
        )
    }

    /**
     * When the model or its categoriesUrl is null, this returns an empty list without making a
     * request and without touching the cache file.
     */
    private fun requestAndCacheCategories(): Single<List<EduLibApiCategory>> {
        return azbEducationLibraryModel?.categoriesUrl
            ?.let {
                // doOnSuccess runs before downstream receives the list, so the file is already
                // written when the list reaches the caller.
                api.getCategories(it).doOnSuccess { categories ->
                    cacheCategories(categories)
                }
            }
            ?: Single.just(listOf())
    }

    private fun readAndCacheCategories(): Single<List<EduLibApiCategory>> {
        val cached = readCachedCategories()
        val remote = requestAndCacheCategories()

        // Maybe.concat subscribes to remote only if cached completes empty, that is, only if no
        // cache file exists. firstElement stops after the first list it receives, so an existing
        // file is never refreshed on this path. toSingle always gets a value, because the remote
        // Single either emits a list or fails.
        return Maybe.concat(cached, remote.toMaybe()).firstElement().toSingle()
    }

    private fun requestAndCacheAuthors(): Single<List<EduLibApiAuthor>> {
        return azbEducationLibraryModel?.authorsUrl
            ?.let {
                api.getAuthors(it).doOnSuccess { authors ->
                    cacheAuthors(authors)
                }
            }
            ?: Single.just(listOf())
    }

    private fun readAndCacheAuthors(): Single<List<EduLibApiAuthor>> {
        val cached = readCachedAuthors()
        val remote = requestAndCacheAuthors()

        return Maybe.concat(cached, remote.toMaybe()).firstElement().toSingle()
    }

    private fun requestAndCacheArticles(): Single<List<EduLibApiArticle>> {
        return azbEducationLibraryModel?.articlesUrl
            ?.let {
                api.getArticles(it).doOnSuccess { articles ->
                    cacheArticles(articles)
                }
            }
            ?: Single.just(listOf())
    }

    private fun readAndCacheArticles(): Single<List<EduLibApiArticle>> {
        val cached = readCachedArticles()
        val remote = requestAndCacheArticles()

        return Maybe.concat(cached, remote.toMaybe()).firstElement().toSingle()
    }

    private fun requestAndCacheCourses(): Single<List<EduLibApiCourse>> {
        return azbEducationLibraryModel?.coursesUrl
            ?.let {
                api.getCourses(it).doOnSuccess { courses ->
                    cacheCourses(courses)
                }
            }
            ?: Single.just(listOf())
    }

    private fun readAndCacheCourses(): Single<List<EduLibApiCourse>> {
        val cached = readCachedCourses()
        val remote = requestAndCacheCourses()

        return Maybe.concat(cached, remote.toMaybe()).firstElement().toSingle()
    }

    /**
     * Fetches run one after another, and each flatMap ignores the previous result. If one fetch
     * fails, the later ones never run, while the files already written stay updated. A list whose
     * URL is absent gets no new file.
     */
    override fun cacheLibraryData(): Completable {
        return requestAndCacheCourses()
            .flatMap { requestAndCacheArticles() }
            .flatMap { requestAndCacheAuthors() }
            .flatMap { requestAndCacheCategories() }
            .toCompletable()
    }

    private fun cacheCategories(categories: List<EduLibApiCategory>) {
        Log.d(LOG_TAG, "caching categories")
        // The list is wrapped in a holder object so that one JSON file stores one object, whose
        // items field holds the list; readCachedCategories reads the same shape back.
        fileService.createOrWriteJsonToExistingFile(
            CATEGORIES_FILE_NAME,
            EduLibApiCategoryList(categories)
        )
    }

    private fun readCachedCategories(): Maybe<List<EduLibApiCategory>> {
        return if (fileService.fileExists(CATEGORIES_FILE_NAME)) {
            val categories = fileService.readJsonFile(CATEGORIES_FILE_NAME, EduLibApiCategoryList::class.java)
            // If the file exists but readJsonFile returns null, this emits an empty list. That
            // empty list still counts as a cache hit, so readAndCacheCategories makes no network
            // request.
            Maybe.just((categories ?: EduLibApiCategoryList()).items)
        } else {
            Maybe.empty()
        }
    }

    private fun cacheAuthors(authors: List<EduLibApiAuthor>) {
        Log.d(LOG_TAG, "caching authors")
        fileService.createOrWriteJsonToExistingFile(
            AUTHORS_FILE_NAME,
            EduLibApiAuthorList(authors)
        )
    }

    /**
     * Like readCachedCategories, a file that exists but reads back as null yields an empty list
     * and suppresses the remote fetch.
     */
    private fun readCachedAuthors(): Maybe<List<EduLibApiAuthor>> {
        return if (fileService.fileExists(AUTHORS_FILE_NAME)) {
            val authors = fileService.readJsonFile(AUTHORS_FILE_NAME, EduLibApiAuthorList::class.java)
            Maybe.just((authors ?: EduLibApiAuthorList()).items)
        } else {
            Maybe.empty()
        }
    }

    private fun cacheArticles(articles: List<EduLibApiArticle>) {
        Log.d(LOG_TAG, "caching articles")
        fileService.createOrWriteJsonToExistingFile(
            ARTICLES_FILE_NAME,
            EduLibApiArticleList(articles)
        )
    }

    private fun readCachedArticles(): Maybe<List<EduLibApiArticle>> {
        return if (fileService.fileExists(ARTICLES_FILE_NAME)) {
            val articles = fileService.readJsonFile(ARTICLES_FILE_NAME, EduLibApiArticleList::class.java)
            Maybe.just((articles ?: EduLibApiArticleList()).items)
        } else {
            Maybe.empty()
        }
    }

    private fun cacheCourses(courses: List<EduLibApiCourse>) {
        Log.d(LOG_TAG, "caching courses")
        fileService.createOrWriteJsonToExistingFile(
            COURSES_FILE_NAME,
            EduLibApiCourseList(courses)
        )
    }

    private fun readCachedCourses(): Maybe<List<EduLibApiCourse>> {
        return if (fileService.fileExists(COURSES_FILE_NAME)) {
            val courses = fileService.readJsonFile(COURSES_FILE_NAME, EduLibApiCourseList::class.java)
            Maybe.just((courses ?: EduLibApiCourseList()).items)
        } else {
            Maybe.empty()
        }
    }

    override fun isEducationLibraryEnabled(): Boolean {
        // A missing model counts as disabled; otherwise the model's own isEnabled flag decides.
        return azbEducationLibraryModel != null && azbEducationLibraryModel.isEnabled()
    }

    /**
     * The default empty list lets the readCached methods build an empty holder as their fallback
     * when readJsonFile returns null.
     */
    data class EduLibApiCategoryList(
        val items: List<EduLibApiCategory> = listOf()
    )

    data class EduLibApiAuthorList(
        val items: List<EduLibApiAuthor> = listOf()
    )

    data class EduLibApiArticleList(
        val items: List<EduLibApiArticle> = listOf()
    )

    data class EduLibApiCourseList(
        val items: List<EduLibApiCourse> = listOf()
    )

    /**
     * Each list has its own file; the matching cache and readCached pair must use the same name,
     * or reads will miss what was written.
     */
    companion object {
        private const val CATEGORIES_FILE_NAME = "educationLibraryCategories.json"
        private const val ARTICLES_FILE_NAME = "educationLibraryArticles.json"
        private const val AUTHORS_FILE_NAME = "educationLibraryAuthors.json"
        private const val COURSES_FILE_NAME = "educationLibraryCourses.json"
    }
}
