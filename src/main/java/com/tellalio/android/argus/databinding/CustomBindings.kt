package com.tellalio.android.argus.databinding

import android.view.View
import androidx.databinding.BindingAdapter

/** Shows the view when [visible] is true, removes it from the layout (GONE) otherwise. */
@BindingAdapter("isVisible")
fun isVisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}
