package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import com.tellalio.android.argus.medicines.model.Medicine
import io.reactivex.Single

/**
 * Medicines now have a fixed or flexible dosage type. Users who logged medicines before that
 * are asked once to update theirs.
 */
interface FixedFlexibleDosageOldUserUseCase {

    /** True once, for a user who has not seen the fixed/flexible dosage prompt yet. */
    fun startIfUserIsOld(): Single<Boolean>

    /** The medicines that still have no dosage type. */
    fun determineMedicinesThatNeedDosageUpdate(medicines: List<Medicine>): List<Medicine>
}
