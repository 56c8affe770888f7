package com.tellalio.android.argus.v3logger.form.meds.list.items

/**
 * The "create new medicine" row at the end of a medicine list.
 */
class CreateMedicineListItem : MedicineListItem(MedicineListItemType.CREATE_NEW)
