/*
 * Stores the chosen filter names per category in an insertion-ordered map of insertion-ordered
 * sets. Categories and filters come back in the order they were first added, and a repeated filter
 * is kept once.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

/**
 * Keeps the filters in the order they were chosen.
 */
class FilterHolderImpl : FilterHolder {

    private val filters = LinkedHashMap<String, LinkedHashSet<String>>()

    override fun setupCategories(categories: List<String>) {
        categories.forEach { filters.getOrPut(it) { LinkedHashSet() } }
    }

    override fun newSession() {
        clear()
    }

    override fun clear() {
        // Empties each category's set but keeps the categories themselves, so setupCategories need
        // not run again.
        filters.values.forEach { it.clear() }
    }

    override fun setFilter(category: String, filter: String) {
        filters.getOrPut(category) { LinkedHashSet() }.add(filter)
    }

    override fun getFiltersByCategory(category: String): List<String> =
        filters[category]?.toList() ?: emptyList()

    override fun removeFiltersFromCategory(category: String) {
        filters[category]?.clear()
    }

    override fun removeFilterFromCategory(category: String, filter: String) {
        filters[category]?.remove(filter)
    }
}
