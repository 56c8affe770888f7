/*
 * Holds the views of one standard medicine row, found by id once when the holder is built so that
 * each bind does not search the tree. The adapter toggles visibility and elevation on these
 * fields, and swipeBackground uses the same background id the swipe helper looks up.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R

class StandardItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    val medicineName: TextView = itemView.findViewById(R.id.cell_medicine_name)
    /**
     * Plus and minus are searched only inside the fixed-dosage view, so the ids plus and minus
     * resolve within that subtree.
     */
    val plusFixedDosage: View = itemView.findViewById<View>(R.id.cell_medicine_fixed_dosage).findViewById(R.id.plus)
    val fixedDosage: View = itemView.findViewById(R.id.cell_medicine_fixed_dosage)
    val minusFixedDosage: View = itemView.findViewById<View>(R.id.cell_medicine_fixed_dosage).findViewById(R.id.minus)
    val flexibleDosage: TextView = itemView.findViewById(R.id.cell_medicine_flexible_dosage)
    val updateYourDosage: TextView = itemView.findViewById(R.id.cell_medicine_update_your_dosage)
    val menuButton: View = itemView.findViewById<View>(R.id.menuButton)
    val menuButtonLayout: View = itemView.findViewById(R.id.menuButtonLayout)
    val separator: View = itemView.findViewById<View>(R.id.separator)
    val darkenLayout: View = itemView.findViewById(R.id.darkenLayout)
    val medicineNameDosageContainer: View = itemView.findViewById(R.id.medicineNameDosageContainer)
    val disableEditLayout: View = itemView.findViewById(R.id.disableEditLayout)
    val swipeBackground: View = itemView.findViewById(R.id.background)

}
