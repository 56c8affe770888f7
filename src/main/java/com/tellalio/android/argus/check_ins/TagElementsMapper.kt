package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement

/**
 * Turns the server tags of a check-in into the tag elements shown for them.
 */
interface TagElementsMapper {
    fun map(tagIds: List<String>): List<TagElement>
}
