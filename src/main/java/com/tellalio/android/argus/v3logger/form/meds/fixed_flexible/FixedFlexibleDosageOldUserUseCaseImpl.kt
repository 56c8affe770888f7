/*
 * Treats a user as old when the stored flag for having seen fixed/flexible dosage is not set. The
 * first startIfUserIsOld call sets that flag and yields true, and later calls yield false.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import io.reactivex.Single

class FixedFlexibleDosageOldUserUseCaseImpl : FixedFlexibleDosageOldUserUseCase {
    private fun isUserOld() =
            !SharedPreferencesHelper.FixedFlexibleDosageStorage.hasSeenFixedFlexibleDosage()

    override fun startIfUserIsOld(): Single<Boolean> =
            if (isUserOld()) {
                // The flag is written as soon as startIfUserIsOld is called, not when the Single
                // is subscribed. So an unsubscribed call still uses up the one true result.
                markUserOld()
                Single.just(true)
            } else {
                Single.just(false)
            }

    /**
     * Keeps input order and returns only the medicines whose wrapper reports no dosage type. An
     * empty list gives an empty list.
     */
    override fun determineMedicinesThatNeedDosageUpdate(medicines: List<Medicine>) =
            medicines.map(::GoalMedicineWrapper)
                    .filterNot { it.hasDosageType() }
                    .map { it.medicine }

    private fun markUserOld() {
        SharedPreferencesHelper.FixedFlexibleDosageStorage.setHasSeenFixedFlexibleDosage(true)
    }
}
