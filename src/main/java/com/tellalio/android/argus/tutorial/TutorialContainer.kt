package com.tellalio.android.argus.tutorial

/**
 * A screen that can show a tutorial over its content: the darkening overlays and the focused save
 * button.
 */
interface TutorialContainer {

    /** Shows or hides the tutorial overlays. */
    fun enableTutorialMode(turnOn: Boolean)

    /** Brings the save button out of the overlay (or puts it back). */
    fun tutorialFocusSaveButton(focus: Boolean)
}
