/*
 * Builds the education library's nested model from flat API lists in dependency order: authors,
 * then articles that refer to authors, then courses that refer to articles, then categories that
 * refer to courses. Each list of reference ids is resolved against the already mapped list through
 * that model's getAllById, so every step needs the one before it. Null text fields become empty
 * strings and null id lists become empty lists.
 */
package com.tellalio.android.argus.education

import android.graphics.Color
import com.tellalio.android.argus.education.api.EduLibApiArticle
import com.tellalio.android.argus.education.api.EduLibApiAuthor
import com.tellalio.android.argus.education.api.EduLibApiCategory
import com.tellalio.android.argus.education.api.EduLibApiCourse
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibArticleAuthor

class EduLibMapperImpl : EduLibMapper {
    override fun map(
        categories: List<EduLibApiCategory>,
        authors: List<EduLibApiAuthor>,
        articles: List<EduLibApiArticle>,
        courses: List<EduLibApiCourse>,
        isUserPremium: Boolean
    ): List<EduLibArticleCategory> {

        val mappedAuthors = mapAuthors(authors)
        val mappedArticles = mapArticles(articles, mappedAuthors)
        val mappedCourses = mapCourses(
            courses, mappedArticles, isUserPremium
        )

        return mapCategories(categories, mappedCourses)
    }

    private fun mapArticles(
        articles: List<EduLibApiArticle>, mappedAuthors: List<EduLibArticleAuthor>
    ): List<EduLibArticle> {
        return articles.map { apiArticle ->
            val articlesAuthorIds = apiArticle.authorIds ?: emptyList()

            // Only the first author found for the article's ids is kept; with none, the article
            // gets a placeholder author with empty id, name and bio and no image.
            val articleAuthor: EduLibArticleAuthor? =
                with(EduLibArticleAuthor) { mappedAuthors.getAllById(articlesAuthorIds) }.firstOrNull()

            val body = apiArticle.body.orEmpty()
            // description keeps the raw body, while content drops every backslash, so a body of
            // a\"b gives content a"b.
            EduLibArticle(
                id = apiArticle.id,
                title = apiArticle.name.orEmpty(),
                description = apiArticle.body.orEmpty(),
                imageUrl = apiArticle.thumbnails?.firstOrNull()?.url,
                author = articleAuthor ?: EduLibArticleAuthor("", "", "", null),
                content = body.replace("\\", ""),
                readTime = 1
            )
        }
    }

    private fun mapCategories(
        categories: List<EduLibApiCategory>, mappedCourses: List<EduLibCourse>
    ): List<EduLibArticleCategory> {
        // Category titles default to empty; its courses are the mapped courses matched by the
        // category's course ids.
        return categories.map { apiCategory ->
            val coursesIds = apiCategory.courseIds ?: emptyList()
            EduLibArticleCategory(
                title = apiCategory.title.orEmpty(),
                courses = with(EduLibCourse) { mappedCourses.getAllById(coursesIds) }
            )
        }
    }

    private fun mapCourses(
        courses: List<EduLibApiCourse>, mappedArticles: List<EduLibArticle>, isUserPremium: Boolean
    ): List<EduLibCourse> {
        // eduLibArticleAuthorIds holds the course's article ids, which are matched against the
        // mapped articles.
        return courses.map { apiCourse ->
            val eduLibArticleAuthorIds = apiCourse.articleIds ?: emptyList()

            // Premium users get no course marked as premium
            val courseIsPremium = if (isUserPremium) false else apiCourse.isPremium

            // Color.parseColor throws IllegalArgumentException on an unparseable value, so a missing
            // or unparseable colour falls back to the default.
            val titleColor = apiCourse.titleColor ?: "#454142"

            // isPremium compares with true, so a null API flag counts as not premium; for example
            // isUserPremium false with isPremium null gives false.
            EduLibCourse(
                id = apiCourse.id,
                title = apiCourse.name.orEmpty(),
                titleColor = try {
                    Color.parseColor(titleColor)
                } catch (e: IllegalArgumentException) {
                    Color.parseColor("#454142")
                },
                description = apiCourse.description.orEmpty(),
                image = apiCourse.categoryImages?.firstOrNull()?.url,
                articles = with(EduLibArticle) { mappedArticles.getAllById(eduLibArticleAuthorIds) },
                isPremium = courseIsPremium == true
            )
        }
    }

    /**
     * Each author keeps its id; missing name and bio become empty and the image is the first
     * image's url, or null when there is none.
     */
    private fun mapAuthors(authors: List<EduLibApiAuthor>): List<EduLibArticleAuthor> {
        return authors.map { apiAuthor ->
            EduLibArticleAuthor(
                id = apiAuthor.id,
                name = apiAuthor.name.orEmpty(),
                bio = apiAuthor.bio.orEmpty(),
                imageUrl = apiAuthor.images?.firstOrNull()?.url
            )
        }
    }
}
