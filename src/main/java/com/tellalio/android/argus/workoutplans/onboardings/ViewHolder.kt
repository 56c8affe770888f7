/*
 * Holds the views of one list row (a title, an icon, a check box and two separators), looked up
 * once when the holder is built. fillData only sets the title, and the icon tint is applied in
 * init.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R

class ViewHolder(activity: Activity, private val mRoot: View) : RecyclerView.ViewHolder(mRoot) {
    val mTextView: TextView = mRoot.findViewById(R.id.musicText)
    val mImageView: ImageView = mRoot.findViewById(R.id.trackIcon)
    val checkBox: CheckBox = mRoot.findViewById(R.id.trackCheckBox)

    val separartor: View = mRoot.findViewById(R.id.separator)
    val separatorBottom: View = mRoot.findViewById(R.id.divider)

    init {
        // The tint is set once per holder, so rebinding the row never changes it.
        mImageView.setColorFilter(ContextCompat.getColor(activity, R.color.workout))
    }

    fun setText(text: CharSequence) {
        mTextView.text = text
    }

    fun fillData(trackTitle: String) {
        setText(trackTitle)
    }

}
