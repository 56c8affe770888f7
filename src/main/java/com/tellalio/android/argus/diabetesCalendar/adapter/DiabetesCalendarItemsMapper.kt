/*
 * Converts calendar data items and their sub-items into the row objects the calendar list shows.
 * Default picks the row class from each item's type and sub-type, and passes its Context and the
 * goal flag into each row it builds. Items are mapped one by one in list order, so the output has
 * the same length and order as the input.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.Context
import com.tellalio.android.argus.diabetesCalendar.model.ClosingItem
import com.tellalio.android.argus.diabetesCalendar.model.DetailsItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.ExpandableDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.SubItem

interface DiabetesCalendarItemsMapper {

    class Default(var context: Context) : DiabetesCalendarItemsMapper {

        /**
         * Maps each item through the private map overload using the stored context; isGoalsetUp is
         * passed unchanged to every row.
         */
        override fun map(items: List<DiabetesDataItem>, isGoalsetUp: Boolean): List<DiabetesCalendarBaseItem> {
            return items.map { map(context, it, isGoalsetUp) }
        }

        override fun mapDetails(items: List<SubItem>): List<DiabetesCalendarBaseItem> {
            return items.map {
                // Only DetailsItem and ClosingItem are accepted; any other SubItem stops the whole
                // mapping with a RuntimeException.
                when (it) {
                    is DetailsItem -> mapDetail(it)
                    is ClosingItem -> mapClosing(it)
                    else -> throw RuntimeException("Wrong item type")
                }
            }
        }

        override fun mapDetail(it: DetailsItem): DiabetesCalendarDetailsItem {
            return DiabetesCalendarDetailsItem(it)
        }

        private fun mapClosing(it: ClosingItem): DiabetesCalendarClosingItem {
            return DiabetesCalendarClosingItem(it)
        }

        private fun map(context: Context, item: DiabetesDataItem, isGoalSetUp: Boolean): DiabetesCalendarBaseItem {
            return when (item.type) {
                DiabetesDataItemType.CATEGORY_HEADER -> DiabetesCalendarHeaderItem(item)
                // A GOAL with the MEDICINE sub-type must actually be an
                // ExpandableDiabetesDataItem, otherwise the cast throws ClassCastException.
                DiabetesDataItemType.GOAL -> if (item.subType == DiabetesDataItemSubType.MEDICINE) {
                    DiabetesCalendarExpandableItem(context, item as ExpandableDiabetesDataItem, isGoalSetUp)
                } else {
                    // Non-medicine goals, like every type other than CATEGORY_HEADER and GOAL,
                    // become a plain DiabetesCalendarItem.
                    DiabetesCalendarItem(context, item, isGoalSetUp)
                }

                else -> DiabetesCalendarItem(context, item, isGoalSetUp)
            }
        }
    }

    fun map(items: List<DiabetesDataItem>, isGoalsetUp: Boolean): List<DiabetesCalendarBaseItem>
    fun mapDetails(items: List<SubItem>): List<DiabetesCalendarBaseItem>
    fun mapDetail(it: DetailsItem): DiabetesCalendarDetailsItem
}
