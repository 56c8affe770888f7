/*
 * Holds four optional URLs and a nullable flag, where isEnabled treats a null flag as off.
 */
package com.tellalio.android.argus.utils.azb_models

data class AZBEduLibModel(
    private val enabled: Boolean?,
    val coursesUrl: String?,
    val categoriesUrl: String?,
    val articlesUrl: String?,
    val authorsUrl: String?,
){
    fun isEnabled() = enabled == true
}
