package com.tellalio.android.argus.fitnessbuddy.common

import android.app.Activity
import android.view.View
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CanDisplayFavorite

/**
 * Shows the favourite mark (the view R.id.favoriteIndicator of the activity) while the exercise
 * is a favourite. Screens without the mark show nothing.
 */
class ExerciseFavoriteStatusView(private val activity: Activity) : CanDisplayFavorite {

    override fun displayFavoriteStatus(isFavorite: Boolean) {
        activity.findViewById<View>(R.id.favoriteIndicator)?.visibility =
            if (isFavorite) View.VISIBLE else View.GONE
    }
}
