/*
 * Holds three views of a list row, each looked up by id once when the holder is created.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.caloriesbuddy.R

class CreateNewMedicineItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var createNewMedicineView: View = itemView.findViewById(R.id.create_new)
        var darkenLayout: View = itemView.findViewById(R.id.darkenLayout)
        var disableEditLayout: View = itemView.findViewById(R.id.disableEditLayout)
    }
