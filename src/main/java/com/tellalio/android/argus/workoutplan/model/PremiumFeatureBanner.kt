/*
 * Reads a banner's text, text colour and background from its map on each access. Each getter
 * returns null when its key is absent or holds something other than a string.
 */
package com.tellalio.android.argus.workoutplan.model

import com.tellalio.android.argus.utils.azb_models.AZBObject

class PremiumFeatureBanner(hashMap: HashMap<String, Any>) : AZBObject(hashMap) {

    companion object {
        const val BACKGROUND = "background"
        const val HIDDEN = "hidden"
        const val TEXT = "text"
        const val TEXT_COLOR = "text-color"
    }

    val text: String?
        get() {
            return hashMap[TEXT] as? String
        }

    val textColor: String?
        get() {
            return hashMap[TEXT_COLOR] as? String
        }

    val background: String?
        get() {
            return hashMap[BACKGROUND] as? String
        }
}
