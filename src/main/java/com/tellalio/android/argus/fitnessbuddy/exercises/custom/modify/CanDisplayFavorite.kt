package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

/**
 * Shows whether an exercise is a favourite.
 */
interface CanDisplayFavorite {
    fun displayFavoriteStatus(isFavorite: Boolean)
}
