/*
 * Shows the courses of one category as rows with title, coloured text, image and a premium lock. A
 * tap on a row looks up its course by current position and hands it to onCourseClick. Content is
 * replaced through clearItems, addItems, then notifyItemsChanged, in that order.
 */
package com.tellalio.android.argus.education

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

class EduLibCourseListAdapter(private val items: MutableList<EduLibCourse> = mutableListOf(), private val onCourseClick: (EduLibCourse) -> Unit): RecyclerView.Adapter<EduLibArticleViewHolder>() {

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EduLibArticleViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        context = parent.context

        val view = inflater.inflate(R.layout.item_edu_lib_course, parent, false)
        val holder = EduLibArticleViewHolder(view)
        // Set once per holder, not per bind; adapterPosition is read at click time so the right
        // course is used after the list changes, and NO_POSITION skips taps on rows being removed
        // or not yet laid out.
        view.setOnClickListener {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val course = items[position]
                onCourseClick.invoke(course)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: EduLibArticleViewHolder, position: Int) {
        val item = items[position]
        bindTitle(holder, item)
        bindImage(holder, item)
        bindPremiumLock(holder, item)
    }

    private fun bindPremiumLock(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        // GONE rather than INVISIBLE, so non-premium rows take no space for the lock.
        holder.premiumLockImage.visibility = if (item.isPremium) View.VISIBLE else View.GONE
    }

    private fun bindTitle(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        holder.title.text = item.title
        // titleColor is used directly as a colour value, not a resource id.
        holder.title.setTextColor(item.titleColor)
    }

    private fun bindImage(holder: EduLibArticleViewHolder, item: EduLibCourse) {
        // item.image may be null; R.color.light_gray is passed along with it for the image view.
        PicassoImageLoader.cancelCurrentLoadInto(item.image, holder.image, R.color.light_gray)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Changes only the backing list; call notifyItemsChanged after addItems so rows match the
     * data.
     */
    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<EduLibCourse>) {
        this.items.addAll(items)
    }

    fun notifyItemsChanged() {
        this.notifyDataSetChanged()
    }
}
