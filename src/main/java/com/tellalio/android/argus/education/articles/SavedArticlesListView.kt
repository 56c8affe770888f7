/*
 * Shows saved articles in grey text and swaps the list for emptyView when there are none, then
 * lets ArticlesListView bind the items.
 */
package com.tellalio.android.argus.education.articles

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.core.R

class SavedArticlesListView(
    recyclerView: RecyclerView,
    val emptyView: View,
    onItemClick: (EduLibArticle) -> Unit
) : ArticlesListView(recyclerView, onItemClick) {

    override fun loadItems(items: List<EduLibArticle>) {
        for (item in items) {
            item.setTextColor(R.color.grey_color)
        }
        if (items.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            // INVISIBLE hides the list but keeps its layout space, unlike the GONE used for
            // emptyView in the other branch.
            recyclerView.visibility = View.INVISIBLE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        super.loadItems(items)
    }
}
