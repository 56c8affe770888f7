package com.tellalio.android.argus.education

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.core.R

/** A course or article cell: picture, title and the premium lock. */
class EduLibArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.image)
    val title: TextView = view.findViewById(R.id.title)
    val premiumLockImage: ImageView = view.findViewById(R.id.premiumLockImage)
}
