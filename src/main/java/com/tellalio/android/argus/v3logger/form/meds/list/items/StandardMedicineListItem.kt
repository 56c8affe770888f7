/*
 * A standard row wraps a Medicine and publishes itself on selectedObservable each time its
 * selected flag actually changes. It adds a second tutorial focus for the row's dots and a flag
 * marking a pending dosage update.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

import com.tellalio.android.argus.medicines.model.Medicine

import io.reactivex.subjects.PublishSubject

class StandardMedicineListItem(val medicine: Medicine) : MedicineListItem(MedicineListItemType.STANDARD) {
    val selectedObservable: PublishSubject<StandardMedicineListItem> = PublishSubject.create()
    var dotsTutorialFocus: TutorialFocus = TutorialFocus.NORMAL
    var needDosageUpdate: Boolean = false
    private var _selected: Boolean = false
    var selected: Boolean
        get() = _selected
        set(value) {
            // Only a real change emits: false to true emits once, and setting true again emits
            // nothing.
            if (_selected != value) {
                _selected = value
                selectedObservable.onNext(this)
            } else {
                _selected = value
            }
        }

    override fun hasTutorialFocus(): Boolean {
        // The row counts as focused if either the base focus or the dots focus is anything other
        // than NORMAL.
        return super.hasTutorialFocus() || dotsTutorialFocus != TutorialFocus.NORMAL
    }
}
