/*
 * Shows medicine goal rows in a RecyclerView, along with a row for creating a new medicine and a
 * row for adding selected medicines; the row type comes from each item's type. The adapter keeps
 * its own item list, and callers change it through the clear, add and remove methods. None of
 * these methods notifies the RecyclerView, so callers must do that after each change. The plus and
 * minus buttons on standard rows write the new dose straight into the item object, so
 * getMedicineItems returns the edited doses.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.CellMedicineGoalListItemBinding
import com.tellalio.android.argus.exceptions.UnknownViewTypeException
import com.tellalio.android.argus.v3logger.form.meds.goal.StandardGoalMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.AddSelectedMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItemType

class GoalMedicineListAdapter(
    private val onAddNewItemClick: OnAddNewMedicineClickListener,
    private val onAddSelectedClick: () -> Unit = { }
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<MedicineListItem>()

    // With stable ids, every item's id must be unique in the list, because RecyclerView matches
    // rows across updates by these ids.
    init { setHasStableIds(true) }

    // View types: 0 = standard medicine, 1 = create new medicine, 2 = add selected medicines
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        MedicineListItemType.STANDARD -> createStandardViewHolder(parent)
        MedicineListItemType.CREATE_NEW -> createCreateNewMedicineViewHolder(parent)
        MedicineListItemType.ADD_SELECTED -> createAddSelectedViewHolder(parent)
        else -> throw UnknownViewTypeException()
    }

    override fun getItemId(position: Int): Long = items[position].id

    private fun createAddSelectedViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val viewHolder = AddSelectedItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_medicine_add_selected_list_item, parent, false)
        )

        // The listener is attached once, when the holder is created, so it never needs to know the
        // row's position.
        viewHolder.addSelectedView.setOnClickListener {
            onAddSelectedClick.invoke()
        }

        return viewHolder
    }

    private fun createCreateNewMedicineViewHolder(
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val viewHolder = CreateNewMedicineItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_medicine_create_new_medicine_list_item, parent, false)
        )

        viewHolder.createNewMedicineView.setOnClickListener { onAddNewItemClick.onAddNewItemClick() }

        return viewHolder
    }

    private fun createStandardViewHolder(
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<CellMedicineGoalListItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.cell_medicine_goal_list_item,
            parent,
            false
        )

        val itemViewHolder = StandardItemViewHolder(binding.root)

        // Clicks that arrive while the holder has no adapter position, such as during a removal,
        // are ignored. The cast is safe because these listeners exist only on standard holders.
        itemViewHolder.plus.setOnClickListener {
            if (itemViewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // The dose is parsed from the displayed text and raised by one, so "1.5" becomes 2.5.
            var dosage = itemViewHolder.pillsDosage.text.toString().toDouble()
            dosage++
            itemViewHolder.pillsDosage.text = dosage.toString()

            val item = items[itemViewHolder.adapterPosition] as StandardGoalMedicineListItem
            item.dose = dosage
        }

        itemViewHolder.minus.setOnClickListener {
            if (itemViewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            var dosage = itemViewHolder.pillsDosage.text.toString().toDouble()
            // A decrement is applied only if the result is not negative. From 0.5 the result would
            // be -0.5, so the row keeps 0.5; from 1.0 it goes to 0.0.
            dosage--
            if (dosage >= 0) {
                itemViewHolder.pillsDosage.text = dosage.toString()

                val item = items[itemViewHolder.adapterPosition] as StandardGoalMedicineListItem
                item.dose = dosage
            }
        }

        return itemViewHolder
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = items[position]
        // Create-new rows have no per-item data to bind.
        when (item.type) {
            MedicineListItemType.STANDARD -> bindStandardItem(holder as StandardItemViewHolder, position)
            MedicineListItemType.ADD_SELECTED -> bindAddSelectedItem(holder as AddSelectedItemViewHolder, position)
            MedicineListItemType.CREATE_NEW -> Unit
        }
    }

    private fun bindAddSelectedItem(
        addSelectedItemViewHolder: AddSelectedItemViewHolder,
        position: Int
    ) {
        val item = items[position] as AddSelectedMedicineListItem

        // GONE hides the row without removing the item, so positions stay the same.
        addSelectedItemViewHolder.itemView.visibility = if (item.visible) View.VISIBLE else View.GONE
    }

    private fun bindStandardItem(
        viewHolder: StandardItemViewHolder,
        position: Int
    ) {
        val item = items[position] as StandardGoalMedicineListItem

        val medicine = item.medicine

        // Medicine names must be non-null here.
        val name = medicine.name!!
        if (name.contains("(")) {
            // This rewrites the medicine object itself, so the line break persists outside the
            // adapter: "Aspirin (tab)" becomes "Aspirin\n(tab)". On later binds no " (" remains,
            // so the name stays unchanged.
            medicine.name = name.replace(" (", "\n(")
        }

        viewHolder.medicineName.text = medicine.name
        // With dosage 500 and units "mg", this shows "(500 mg)".
        viewHolder.medicineUnits.text = "(" + medicine.dosage + " " + medicine.units + ")"
        viewHolder.pillsDosage.text = item.dose.toString()
        // Only the row at itemCount - 3 hides its separator. With 5 items, that is position 2.
        viewHolder.separator.visibility = if (position != itemCount - 3) View.VISIBLE else View.GONE
    }

    // The item's type number is what onCreateViewHolder switches on.
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun getItemCount(): Int = items.size

    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<MedicineListItem>) {
        this.items.addAll(items)
    }

    fun addItem(item: MedicineListItem) {
        items.add(item)
    }

    // Returns a new list, but the items are the same objects, so their doses can still change
    // afterwards.
    fun getMedicineItems() = items.toList()

    fun removeAll(items: List<MedicineListItem>) {
        // Items are matched with equals, and every matching entry is removed.
        this.items.removeAll(items)
    }

    class CreateNewMedicineItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        var createNewMedicineView: View = itemView.findViewById(com.tellalio.android.caloriesbuddy.R.id.create_new)

    }

    class StandardItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        var medicineName: TextView = itemView.findViewById(R.id.cell_medicine_name)
        var medicineUnits: TextView = itemView.findViewById(R.id.cell_medicine_units)

        /**
         * Minus, plus and the value field are looked up inside the dosage view, so these ids only
         * need to be unique within that view.
         */
        var minus = itemView.findViewById<View>(R.id.cell_medicine_dosage).findViewById<ImageView>(R.id.minus)
        var plus = itemView.findViewById<View>(R.id.cell_medicine_dosage).findViewById<ImageView>(R.id.plus)
        var pillsDosage = itemView.findViewById<View>(R.id.cell_medicine_dosage).findViewById<TextView>(R.id.value)

        var separator: View = itemView.findViewById(R.id.separator)

    }

    class AddSelectedItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        var addSelectedView: View = itemView.findViewById(R.id.add_selected)

    }

}
