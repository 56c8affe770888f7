package com.tellalio.android.argus.v3logger.form.meds.list.items

import androidx.annotation.IntDef

/**
 * The view types of the medicine lists: 0 a medicine row, 1 the "create new medicine" row, 2 the
 * "add selected" row of the goal list.
 */
@IntDef(MedicineListItemType.STANDARD, MedicineListItemType.CREATE_NEW, MedicineListItemType.ADD_SELECTED)
@Retention(AnnotationRetention.SOURCE)
annotation class MedicineListItemType {
    companion object {
        const val STANDARD = 0
        const val CREATE_NEW = 1
        const val ADD_SELECTED = 2
    }
}
