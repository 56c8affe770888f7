/*
 * Shows a vertical list of course categories, each row holding a title and its own nested list of
 * courses. Course clicks are not handled here; onCourseClick is passed down to every nested
 * EduLibCourseListAdapter. Callers replace content with clearItems, addItems, then
 * notifyItemsChanged.
 */
package com.tellalio.android.argus.education

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.core.BuildConfig
import com.tellalio.android.argus.core.R

class EduLibArticleCategoryListAdapter(private val items: MutableList<EduLibArticleCategory> = mutableListOf(), private val onCourseClick: (EduLibCourse) -> Unit): RecyclerView.Adapter<EduLibArticleCategoryViewHolder>() {

    /**
     * Set in onCreateViewHolder, so bindTitle can use it only after at least one holder has been
     * created.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EduLibArticleCategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        context = parent.context

        val view = inflater.inflate(R.layout.item_edu_lib_article_category, parent, false)
        return EduLibArticleCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: EduLibArticleCategoryViewHolder, position: Int) {
        val item = items[position]
        bindTitle(holder, item)
        bindArticleTopics(holder, item)
    }

    private fun bindArticleTopics(holder: EduLibArticleCategoryViewHolder, articleTopic: EduLibArticleCategory) {
        val courses = articleTopic.courses

        val listAdapter = holder.articleTopicListView.adapter
        // A recycled row keeps its nested adapter, so it is refilled in place rather than rebuilt;
        // a fresh row gets a new adapter holding a copy of the courses.
        if (listAdapter == null) {
            holder.articleTopicListView.adapter = EduLibCourseListAdapter(courses.toMutableList(), onCourseClick)
        } else {
            // The cast holds because this method is the only shown code that sets this nested
            // adapter.
            val adapter = listAdapter as EduLibCourseListAdapter
            adapter.clearItems()
            adapter.addItems(courses)
            adapter.notifyItemsChanged()
        }
    }

    private fun bindTitle(holder: EduLibArticleCategoryViewHolder, articleTopic: EduLibArticleCategory) {
        holder.title.text = articleTopic.title

        // The ihr flavor shows category titles in grey
        if (BuildConfig.FLAVOR == "ihr") {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.grey_color))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Changes only the backing list; the RecyclerView sees nothing until notifyItemsChanged runs.
     */
    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<EduLibArticleCategory>) {
        this.items.addAll(items)
    }

    /**
     * Refreshes every row at once, with no per-item change animations.
     */
    fun notifyItemsChanged() {
        this.notifyDataSetChanged()
    }
}
