/*
 * Resolves the help-center URL; the Default implementation's when has only an else branch, so it
 * always returns one fixed address.
 */
package com.tellalio.android.argus.rate

interface KnowledgeBaseUrlResolver {
    fun resolve(): String

    class Default : KnowledgeBaseUrlResolver {
        override fun resolve(): String {
            return when ("CM") {
                else -> {
                    "https://support.example/hc/en-us"
                }
            }
        }
    }
}
