/*
 * Declares the conversion of API categories, authors, articles and courses, plus the user's
 * premium status, into the list of article categories the education library uses.
 */
package com.tellalio.android.argus.education

import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse

interface EduLibMapper {
    fun map(
        categories: List<EduLibApiCategory>,
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        courses: List<EduLibApiCourse>,
        isUserPremium: Boolean
    ): List<EduLibArticleCategory>
}
