/*
 * Wraps one premium feature entry's map and builds nested models from it on demand. The list
 * getters fall back to empty lists, and banner is null unless its key holds a map. planButton
 * always wraps some map, so callers can read its url and analytics directly.
 */
package com.tellalio.android.argus.workoutplan.model

import com.tellalio.android.argus.utils.azb_models.AZBObject

class PremiumFeatureItem(hashMap: HashMap<String, Any>) : AZBObject(hashMap) {

    companion object {
        const val BACKGROUND_IMAGE = "background-image"
        const val BACKGROUND_IMAGE_GIRL_URL = "background-girl-image-url"
        const val BACKGROUND_IMAGE_URL = "background-image-url"
        const val BANNER = "banner"
        const val DESCRIPTION = "description"
        const val DETAILS = "details"
        const val PLANBUTTON = "plan-btn"
        const val TITLE = "title"
    }

    val title: String?
        get() {
            return hashMap.get(TITLE) as? String
        }

    val backgroundImageUrl: String?
        get() {
            return hashMap.get(BACKGROUND_IMAGE_URL) as? String
        }

    val details: ArrayList<String>
        get() {
            return hashMap.get(DETAILS) as? ArrayList<String> ?: arrayListOf()
        }

    val description: ArrayList<String>
        get() {
            return hashMap.get(DESCRIPTION) as? ArrayList<String> ?: arrayListOf()
        }

    val banner: PremiumFeatureBanner?
        get() {
            return (hashMap.get(BANNER) as? HashMap<String, Any>)?.let {
                PremiumFeatureBanner(it)
            }
        }

    /**
     * A new PremiumButton is built on every access. A missing or non-map plan-btn value yields a
     * button whose string fields are all null.
     */
    val planButton: PremiumButton
        get() {
            return PremiumButton(
                hashMap.get(PLANBUTTON) as? HashMap<String, Any> ?: hashMapOf()
            )
        }
}
