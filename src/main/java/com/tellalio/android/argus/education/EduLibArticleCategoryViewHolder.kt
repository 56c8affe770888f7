/*
 * Holds a category row's title and its nested course list, which is given a horizontal layout
 * manager once, when the holder is created.
 */
package com.tellalio.android.argus.education

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R

/** A category row: its title over a horizontal list of its courses. */
class EduLibArticleCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.title)
    /**
     * Setting the layout manager here means each recycled holder keeps its horizontal list setup.
     */
    val articleTopicListView: RecyclerView = view.findViewById<RecyclerView>(R.id.articleTopicListView).apply {
        layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
    }
}
