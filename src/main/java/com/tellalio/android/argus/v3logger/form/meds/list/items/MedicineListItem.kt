/*
 * The base for medicine list rows. Each row carries a type code, an id drawn from one shared
 * atomic counter, and a tutorial focus state.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

import java.util.concurrent.atomic.AtomicLong

abstract class MedicineListItem(
        @MedicineListItemType val type: Int
) {
    companion object {
        val ID_COUNTER = AtomicLong(0)
    }

    var tutorialFocus: TutorialFocus = TutorialFocus.NORMAL

    /**
     * Each construction takes the next counter value, so ids run 1, 2, 3 across all subclasses,
     * even when rows are built on several threads.
     */
    open val id: Long = ID_COUNTER.incrementAndGet()

    open fun hasTutorialFocus(): Boolean {
        return tutorialFocus != TutorialFocus.NORMAL
    }
}
