/*
 * Supplies the texts and colours of the custom workout premium popup, and gives a view a rounded
 * solid background. Default builds a new CustomWorkoutPopupTheme on each call. It reads every
 * colour and string from the app's resources through the context that AppContextProvider returns.
 * Nothing is cached between calls.
 */
package com.tellalio.android.argus.dataSource

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.AppContextProvider

/**
 * Texts and colours of screens that the app can restyle at run time, such as the custom workouts
 * premium popup.
 */
interface DynamicUiDataProvider {

    fun provideCustomWorkoutPopupData(): CustomWorkoutPopupTheme

    /** Gives the view a rounded background of the given colour. */
    fun changeDrawableBackgroundFromAZB(view: View, color: Int)

    /**
     * The built-in look, from the app's resources.
     */
    class Default : DynamicUiDataProvider {

        override fun provideCustomWorkoutPopupData(): CustomWorkoutPopupTheme {
            val context = AppContextProvider.getContext()
            // The text colour is shared by both messages, the exit button and the second premium
            // line. The accent colour only fills the premium button background.
            val accent = ContextCompat.getColor(context, R.color.custom_workout_popup_accent)
            val text = ContextCompat.getColor(context, R.color.custom_workout_popup_text)
            return CustomWorkoutPopupTheme().apply {
                backgroundColor = ContextCompat.getColor(context, R.color.custom_workout_popup_background)
                title = context.getString(R.string.custom_workout_popup_title)
                textMessage1Text = context.getString(R.string.custom_workout_popup_message)
                textMessage1Color = text
                textMessage2Text = context.getString(R.string.custom_workout_popup_subtitle)
                textMessage2Color = text
                exitBtnText = context.getString(R.string.custom_workout_popup_no_thanks)
                exitBtnTextColor = text
                premiumBtnBackground = accent
                premiumBtnText = context.getString(R.string.custom_workout_popup_upgrade)
                premiumBtnTextColor = ContextCompat.getColor(context, R.color.custom_workout_popup_button_text)
                premiumBtnText2 = ""
                premiumBtnText2Color = text
            }
        }

        override fun changeDrawableBackgroundFromAZB(view: View, color: Int) {
            val background = GradientDrawable()
            // This converts 24 dp to pixels. On a screen with density 2.0 the corners get a radius
            // of 48 px.
            background.cornerRadius = view.resources.displayMetrics.density * 24
            background.setColor(color)
            // A new drawable is built on each call, so the view's previous background is replaced
            // rather than recoloured.
            view.background = background
        }
    }
}
