package com.tellalio.android.argus.fitnessbuddy.exercises.list

/**
 * Changes to the rows an adapter shows.
 */
interface ListAdapterAccess<T> {
    fun addItemsAfter(item: T, items: List<T>)

    fun indexOfItem(item: T): Int

    fun removeItems(items: List<T>)
}
