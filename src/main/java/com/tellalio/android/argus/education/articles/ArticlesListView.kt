/*
 * Wraps a RecyclerView with a private adapter that reads the shared items list. loadItems replaces
 * that list and redraws every row. Each holder's click listener is set once, when the holder is
 * created, and looks up the article at the holder's current position.
 */
package com.tellalio.android.argus.education.articles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

/** A list of articles (picture, title, author); a tap opens the article through [onItemClick]. */
open class ArticlesListView(val recyclerView: RecyclerView, private val onItemClick: (EduLibArticle) -> Unit) {
    private val items = mutableListOf<EduLibArticle>()

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        // Saved when the holder is created, so a recycled row can go back to the layout's own
        // colours after showing an article whose colour resource is not 0.
        val defaultTitleColors = title.textColors
        val author: TextView = view.findViewById(R.id.authorNameTextView)
    }

    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_edu_lib_article, parent, false))
            holder.itemView.setOnClickListener {
                // The position is read when the tap happens. NO_POSITION, which occurs while the
                // layout is changing, means the tap is ignored.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick(items[position])
            }
            return holder
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.author.text = item.author.name
            if (item.getTextColor() != 0) {
                holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, item.getTextColor()))
            } else {
                holder.title.setTextColor(holder.defaultTitleColors)
            }
            PicassoImageLoader.cancelCurrentLoadInto(item.imageUrl, holder.image, R.color.light_gray)
        }

        override fun getItemCount() = items.size
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    /**
     * The articles are copied into items, so later changes to the caller's list do not show until
     * the next call.
     */
    open fun loadItems(items: List<EduLibArticle>) {
        this.items.clear()
        this.items.addAll(items)
        adapter.notifyDataSetChanged()
    }
}
