package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

/**
 * Filter names chosen per category.
 */
interface FilterHolder {

    /** Only these categories are kept; setting a filter of another category adds it. */
    fun setupCategories(categories: List<String>)

    /** Starts a new round of choosing: forgets the filters chosen before. */
    fun newSession()

    fun clear()

    /** Adds the filter to the category; a filter already there is kept once. */
    fun setFilter(category: String, filter: String)

    fun getFiltersByCategory(category: String): List<String>

    fun removeFiltersFromCategory(category: String)

    fun removeFilterFromCategory(category: String, filter: String)
}
