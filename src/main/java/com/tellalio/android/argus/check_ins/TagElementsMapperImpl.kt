/*
 * Turns server tag ids into TagElements from the shared TagListFactory list, keeping input order
 * and dropping ids that match nothing.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory

class TagElementsMapperImpl : TagElementsMapper {
    override fun map(tagIds: List<String>): List<TagElement> =
        TagListFactory.getInstance().tags?.let { tags ->
            tagIds.map { id ->
                tags.firstOrNull {
                    // The first match wins, and a null tag list gives an empty result.
                    it.serverTag == id
                }
            }.filterNotNull()
        } ?: emptyList()
}
