package com.tellalio.android.argus.premium

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.main_menu.RegistrationGiftActivity
import io.reactivex.functions.BiConsumer
import java.text.ParseException

/**
 * Consumer of user profile once the countdown animation has completed.
 * activity - activity to finish.
 */
internal class AnimationEndProfileConsumer ( private val activity: LastChanceCounterActivity) : BiConsumer<UserProfile, Throwable> {

    @Throws(ParseException::class)
    override fun accept(userProfile: UserProfile?, throwable: Throwable?) {
        // The gift screen opens only when checkNewUser is false. A null profile skips it.
        if (userProfile != null && !UserProfile.checkNewUser(userProfile, "04-04-2020", "dd-MM-yyyy")) {
            RegistrationGiftActivity.start(activity)
        }
        // Finishes the activity whether or not the gift screen was started.
        activity.finish()
    }
}
