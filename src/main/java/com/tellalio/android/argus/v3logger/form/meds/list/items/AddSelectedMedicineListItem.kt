/*
 * An ADD_SELECTED medicine list row that holds only a visibility flag. The companion extensions
 * set that flag on every item of a list in one pass, either shown or hidden.
 */
package com.tellalio.android.argus.v3logger.form.meds.list.items

class AddSelectedMedicineListItem : MedicineListItem(MedicineListItemType.ADD_SELECTED) {
    var visible: Boolean = false

    companion object {
        fun List<AddSelectedMedicineListItem>.hideAll() = setVisibilityForAll(false)

        fun List<AddSelectedMedicineListItem>.showAll() = setVisibilityForAll(true)

        private fun List<AddSelectedMedicineListItem>.setVisibilityForAll(visible: Boolean) {
            forEach { it.visible = visible }
        }
    }
}
