package com.tellalio.android.argus.v3logger.form.meds.list.items

/**
 * How a medicine list row looks while the first-run tutorial runs: as usual, highlighted as the
 * step's target, or dimmed behind the tutorial overlay.
 */
enum class TutorialFocus {
    NORMAL,
    FOCUSED,
    DARKENED
}
