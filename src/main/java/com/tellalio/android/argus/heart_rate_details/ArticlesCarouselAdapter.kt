/*
 * Shows article entries in a RecyclerView, each inflated from one card layout with an image and a
 * caption. Binding reads the item at the requested position from the adapter's own list. loadItems
 * swaps the contents of that list and redraws everything.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

class ArticlesCarouselAdapter(
    private val items: MutableList<ArticlesCarouselItem> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_carousel_article, parent, false)
        val viewHolder = ArticlesCarouselViewHolder(view)
        // This is set once when the holder is created and stays in force when the holder is
        // recycled, so the image is always clipped to its outline.
        viewHolder.image.clipToOutline = true
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast holds because onCreateViewHolder only ever returns ArticlesCarouselViewHolder.
        holder as ArticlesCarouselViewHolder
        PicassoImageLoader.cancelCurrentLoadNewImage(item.image, holder.image)
        holder.text.text = item.text
    }

    override fun getItemCount() = items.size

    /**
     * Replaces the contents, not the list object, and redraws every row. An empty list clears the
     * carousel.
     */
    fun loadItems(items: List<ArticlesCarouselItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
