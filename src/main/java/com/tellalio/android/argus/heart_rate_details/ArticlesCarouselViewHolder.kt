/*
 * Caches the image and caption views of one carousel card, looking each up by id once when the
 * holder is created.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.karumi.dexter.R

class ArticlesCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.image)
    val text: TextView = itemView.findViewById(butterknife.R.id.text)
}
