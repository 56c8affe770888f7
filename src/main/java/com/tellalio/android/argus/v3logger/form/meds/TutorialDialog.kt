/*
 * Walks the tutorial steps in a fixed order. From CREATE_NEW_MEDICINE, next() wraps back to
 * LOG_YOUR_USUAL_DOSE, and only that step reports isLast as true.
 */
package com.tellalio.android.argus.v3logger.form.meds

enum class TutorialDialog {
    LOG_YOUR_USUAL_DOSE {
        override fun next() = ENTER_YOUR_CUSTOM_DOSE
    },
    ENTER_YOUR_CUSTOM_DOSE {
        override fun next() = TAP_SAVE_TO_SAVE_YOUR_MEDS
    },
    TAP_SAVE_TO_SAVE_YOUR_MEDS {
        override fun next() = TAP_3_DOTS_TO_EDIT_MED
    },
    TAP_3_DOTS_TO_EDIT_MED {
        override fun next() = CREATE_NEW_MEDICINE
    },
    CREATE_NEW_MEDICINE {
        private val isLast = true
        override fun next(): TutorialDialog = LOG_YOUR_USUAL_DOSE
        override fun isLast() = isLast
    };

    abstract fun next(): TutorialDialog
    open fun isLast() = false

}
