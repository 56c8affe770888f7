package com.tellalio.android.argus.education

import com.tellalio.android.argus.api.model.UserProfile
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Entry point through which the app communicates with the education library module.
 */
interface EduLibService {

    /**
     * This method is responsible to provide articles which are required to show in EduLib screen.
     */
    fun provideArticleCategories(userProfile: UserProfile): Single<List<EduLibArticleCategory>>

    /**
     * This method is responsible to cache EduLib Data.
     */
    fun cacheLibraryData(): Completable

    /**
     * Returns synchronously, unlike the Rx-based members above.
     */
    fun isEducationLibraryEnabled(): Boolean
}
