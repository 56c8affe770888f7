/*
 * Fills a MultiLineTagHolder with a check-in's tags. Each tag string is matched case-insensitively
 * against the TagListFactory catalog for the check-in type, and strings with no match become
 * selected custom elements. The tag count then picks the layout: one tag on the first line, two
 * tags over the first and second lines, or the first tag plus a "+N more" summary. The display
 * paths write only the lines they use, and clearTextFields blanks the text and icons of all three
 * lines.
 */
package com.tellalio.android.argus.utils

import android.view.View
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.insights.MultiLineTagHolder
import com.tellalio.android.argus.main_menu.ArgusIconMap
import java.util.Locale

object CommonTags {


    @JvmStatic
    fun clearTextFields(viewHolder: MultiLineTagHolder) {

        viewHolder.tagIconTextFirstLine.text = ""
        viewHolder.tagIconTextFirstLine.iconText = ""
        viewHolder.tagIconTextSecondLine.text = ""
        viewHolder.tagIconTextSecondLine.iconText = ""
        viewHolder.tagIconTextMore.text = ""
        viewHolder.tagIconTextMore.iconText = ""
    }

    @JvmStatic
    fun displayTags(
        viewHolder: MultiLineTagHolder,
        tags: List<String>,
        checkInType: String,
    ) {

        // An empty list hides the whole tag area and skips the catalog lookup.
        if (tags.isEmpty()) {
            viewHolder.tagsView.visibility = View.GONE
            return
        }
        viewHolder.tagsView.visibility = View.VISIBLE
        val tagListFactory: ArrayList<TagElement>? =
            TagListFactory.getInstance().getTagsByType(checkInType)

        val tagsToDisplay = ArrayList<TagElement>()

        for (tag in tags) {

            var tagElement = findTagElementByServerTag(
                tagListFactory,
                tag,
            )
            // Tags with no catalog match are built from the raw string with the USER_CUSTOM_TAG
            // name and marked selected.
            if (tagElement == null) {

                tagElement = TagElement(tag, "USER_CUSTOM_TAG", tag, true)
                tagElement.isSelected = true
            }
            tagsToDisplay.add(tagElement)
        }



        when {
            // Each tag adds exactly one element, so tags.size equals tagsToDisplay.size and
            // decides the layout.
            tags.size == 1 -> {
                displayFirstTag(viewHolder, tagsToDisplay[0])
            }
            tags.size == 2 -> {
                displayFirstTwoTags(viewHolder, tagsToDisplay)
            }
            tags.size > 2 -> {
                displayMoreTags(viewHolder, tagsToDisplay)
            }
        }
    }

    @JvmStatic
    fun displayTags(
        viewHolder: MultiLineTagHolder,
        checkIn: ICheckIn,
    ) {

        // A null tag list counts as empty, which hides the tag area.
        val tags = checkIn.tags ?: emptyList()
        val type = checkIn.type
        displayTags(viewHolder, tags, type)
    }

    private fun displayFirstTag(viewHolder: MultiLineTagHolder, tagElement: TagElement) {

        viewHolder.tagIconTextFirstLine.text = tagElement.text
        viewHolder.tagIconTextFirstLine.iconText =
            ArgusIconMap.getInstance().get(tagElement.iconName)


    }

    private fun displayFirstTwoTags(
        viewHolder: MultiLineTagHolder,
        tagsToDisplay: ArrayList<TagElement>,
    ) {

        displayFirstTag(viewHolder, tagsToDisplay[0])
        // Overwrites the text just set by displayFirstTag to append " ," as a separator; the icon
        // from that call is kept.
        viewHolder.tagIconTextFirstLine.text = tagsToDisplay[0].text + " ,"

        viewHolder.tagIconTextSecondLine.visibility = View.VISIBLE
        viewHolder.tagIconTextSecondLine.text = tagsToDisplay[1].text
        viewHolder.tagIconTextSecondLine.iconText =
            ArgusIconMap.getInstance().get(tagsToDisplay[1].iconName)
    }


    private fun findTagElementByServerTag(
        tags: List<TagElement>?,
        serverName: String,
    ): TagElement? {
        // Returns the first catalog element whose server tag equals the name ignoring case, so
        // "cardio" matches "CARDIO"; null means no element matched.
        for (tagElement in tags!!) {
            if (serverName.equals(tagElement.serverTag, ignoreCase = true)) {
                return tagElement
            }
        }
        return null

    }


    private fun displayMoreTags(
        viewHolder: MultiLineTagHolder,
        tagsToDisplay: ArrayList<TagElement>,
    ) {
        displayFirstTag(viewHolder, tagsToDisplay[0])
        viewHolder.tagIconTextFirstLine.text = tagsToDisplay[0].text + " ,"

        viewHolder.tagIconTextSecondLine.visibility = View.GONE
        // The summary counts every tag after the first, so four tags show "+3 more"; the second
        // line stays hidden in this layout.
        viewHolder.tagIconTextMore.text = "+" + (tagsToDisplay.size - 1) + " more"
        viewHolder.tagIconTextMore.iconText = ArgusIconMap.getInstance()["USER_CUSTOM_TAG"]
    }


    private fun replaceSpaceWithHyphen(tag : String, iconTagName: String ) : String {
        return if (tag.contains(" ")) {
            var tagParam = tag.replace(" ", "_")
            tagParam = tagParam.uppercase(Locale.getDefault())
            tagParam
        } else {
            tag.uppercase(Locale.getDefault())
        }
    }
}
