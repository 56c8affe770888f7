/*
 * Wraps a RecyclerView with a category adapter and sets its layout at construction. loadItems
 * replaces the rows, and course taps reach onCourseClick through the adapter.
 */
package com.tellalio.android.argus.education

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The discover tab's list: one row per category, each with its courses. */
class EduLibCoursesListView(private val recyclerView: RecyclerView, onCourseClick: (EduLibCourse) -> Unit) {
    private val adapter = EduLibArticleCategoryListAdapter(onCourseClick = onCourseClick)

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    fun loadItems(items: List<EduLibArticleCategory>) {
        // Clears before adding so only the new categories show, then tells the adapter to redraw.
        adapter.clearItems()
        adapter.addItems(items)
        adapter.notifyItemsChanged()
    }
}
