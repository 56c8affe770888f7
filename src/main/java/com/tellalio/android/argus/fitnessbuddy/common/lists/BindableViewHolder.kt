package com.tellalio.android.argus.fitnessbuddy.common.lists

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.fitnessbuddy.common.Bindable

/**
 * A RecyclerView row that binds a model of type T to its [view].
 */
abstract class BindableViewHolder<T>(val view: View) : RecyclerView.ViewHolder(view), Bindable<T>
