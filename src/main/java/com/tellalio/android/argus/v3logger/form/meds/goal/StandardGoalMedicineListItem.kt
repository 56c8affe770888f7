/*
 * Wraps a Medicine with an editable dose and a modified flag for the goal list. Setting dose to a
 * different value sets modified to true. Any change of modified emits the item on
 * modifiedObservable, so subscribers hear about the first edit and about reset, but not about
 * later edits in between.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import io.reactivex.subjects.PublishSubject

class StandardGoalMedicineListItem(val medicine: Medicine) : MedicineListItem(0)
{

    companion object
    {
        private const val DEFAULT_DOSE = 0.0
        private const val NOT_MODIFIED = false
    }

    val modifiedObservable: PublishSubject<StandardGoalMedicineListItem> = PublishSubject.create()
    var modified = NOT_MODIFIED
        set(value) {
            if (field != value)
            {
                field = value
                modifiedObservable.onNext(this)
            }
            else field = value
        }

    var dose: Double = DEFAULT_DOSE
        set(value) {
            if (field != value)
            {
                field = value
                modified = true
            }
            else field = value
        }

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as StandardGoalMedicineListItem
        // Only medicine counts, so items with different doses are equal.
        if (medicine != other.medicine) return false
        return true
    }

    override fun hashCode(): Int
    {
        return medicine.hashCode()
    }

    fun reset()
    {
        // Dose is cleared first; if modified was false, this emits, and clearing modified then
        // emits again.
        dose = DEFAULT_DOSE
        modified = false
    }
}
