/*
 * Holds a tag's text, optional color and zone flag. Equality and hashing use only the text, so
 * tags that differ only in color or flag compare equal.
 */
package com.tellalio.android.argus.heart_rate_details

data class TagItem(
    val text: String,
    val color: Int? = null,
    val isZoneTag: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TagItem
        return text == other.text
    }

    override fun hashCode(): Int {
        return text.hashCode()
    }
}
