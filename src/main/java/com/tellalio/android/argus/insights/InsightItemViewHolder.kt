/*
 * RecyclerView holder for an insight row. It looks up the title, subtitle and tag views once at
 * construction. It implements MultiLineTagHolder so shared tag-display code can fill the two tag
 * lines and the overflow element.
 */
package com.tellalio.android.argus.insights

import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.R
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText

class InsightItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    MultiLineTagHolder {
    val title: TextView = itemView.findViewById(R.id.title)
    val subtitle: TextView = itemView.findViewById(com.tellalio.android.caloriesbuddy.R.id.subtitle)
    /**
     * Looked up eagerly, so the inflated row layout must contain these ids.
     */
    override val tagIconTextFirstLine: CenteredCustomFontViewWithText =
        itemView.findViewById(com.tellalio.android.argus.R.id.tag_element1)
    override val tagIconTextSecondLine: CenteredCustomFontViewWithText =
        itemView.findViewById(com.tellalio.android.argus.R.id.tag_element2)
    override val tagIconTextMore: CenteredCustomFontViewWithText =
        itemView.findViewById(com.tellalio.android.argus.R.id.tag_element_more)
    /**
     * This row layout has no image button, so code using this holder must handle the null.
     */
    override val imageButton: ImageButton? = null
    override val tagsView: RelativeLayout = itemView.findViewById(com.tellalio.android.caloriesbuddy.R.id.tagsView)
}
