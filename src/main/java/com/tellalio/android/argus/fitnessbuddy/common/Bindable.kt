package com.tellalio.android.argus.fitnessbuddy.common

/**
 * Something that shows a model, such as a list row.
 */
interface Bindable<T> {
    fun bind(model: T)
}
