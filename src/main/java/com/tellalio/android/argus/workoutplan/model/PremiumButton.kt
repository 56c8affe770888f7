/*
 * Exposes read-only typed fields over a button's key-value map. Each getter reads its key again on
 * every access and returns null when the key is absent or holds a non-string value.
 */
package com.tellalio.android.argus.workoutplan.model

import com.tellalio.android.argus.utils.azb_models.AZBObject

class PremiumButton(hashMap: HashMap<String, Any>) : AZBObject(hashMap) {

    companion object {
        const val ANALYTICS = "analytics"
        const val BACKGROUND = "background"
        const val PRODUCTID = "productId"
        const val TEXT = "text"
        const val TEXT_COLOR = "text-color"
        const val URL = "url"
    }

    val text: String?
        get() {
            return hashMap[TEXT] as? String
        }

    val textColor: String?
        get() {
            return hashMap[TEXT_COLOR] as? String
        }

    /**
     * A missing value or a non-map value both give a fresh empty map, so callers such as the plan
     * button click handler can use the result without a null check.
     */
    val analytics: HashMap<String, Any>
        get() {
            return hashMap[ANALYTICS] as? HashMap<String, Any> ?: hashMapOf()
        }

    val background: String?
        get() {
            return hashMap[BACKGROUND] as? String
        }

    val url: String?
        get() {
            return hashMap[URL] as? String
        }

    val productId: String?
        get() {
            return hashMap[PRODUCTID] as? String
        }
}
