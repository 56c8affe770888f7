/*
 * Loads a user's profile picture into an ImageViewTarget and the profile background into an
 * ImageView, with one overload of each for both user models.
 */
package com.tellalio.android.argus.settings

import android.widget.ImageView
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.view.ImageViewTarget

/**
 * Loads a user's profile picture and profile background into views.
 */
interface UserPhotosLoader {

    fun loadProfilePicture(profile: User, source: ImageViewTarget)

    fun loadBackgroundPicture(profile: User, source: ImageView)

    fun loadProfilePicture(userProfile: UserProfile, source: ImageViewTarget)

    fun loadBackgroundPicture(userProfile: UserProfile, source: ImageView)
}
