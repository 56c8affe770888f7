/*
 * Shows medicines in a RecyclerView with two row kinds, standard medicine rows and "create new"
 * rows, picked by each item's type value. The adapter owns its item list, and the public mutators
 * never notify, so callers change the list and then call a notify method themselves. Taps on a
 * standard row are traced back to the Medicine at the holder's current position and passed to the
 * listeners. A swipe toward the start removes a standard row and reports it through
 * onMedicineItemSwiped. At bind time, tutorial focus states on each item switch overlay layers and
 * elevations.
 */
package com.tellalio.android.argus.v3logger.form.meds.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.databinding.CellMedicineListItemBinding
import com.tellalio.android.argus.exceptions.UnknownViewTypeException
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.MedicineListItemType
import com.tellalio.android.argus.v3logger.form.meds.list.items.StandardMedicineListItem
import com.tellalio.android.argus.v3logger.form.meds.list.items.TutorialFocus

class MedicineListAdapter (
    private val onMenuClickListener: OnMedicineItemMenuClickListener = OnMedicineItemMenuClickListener.Empty(),
    private val onMedicineItemSwiped: (StandardMedicineListItem) -> Unit = {},
    private val dosageEditListener: DosageEditListener = DosageEditListener.Empty(),
    private val onAddNewItemClick: OnAddNewMedicineClickListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    init{
        // Ids come from getItemId, so every item's id should be unique; RecyclerView only accepts
        // this call before the adapter has observers, which is why it sits in init.
        setHasStableIds(true)
    }

    // Backing list: its order defines adapter positions, and every override indexes into it
    // directly.
    private val items = mutableListOf<MedicineListItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType is the raw item type from getItemViewType; any value other than the two
        // handled ones throws.
        return when(viewType){
            MedicineListItemType.STANDARD -> createStandardViewHolder(parent) // standard medicine item
            MedicineListItemType.CREATE_NEW -> createCreateNewMedicineViewHolder(parent) // "create new medicine" item
            else -> throw UnknownViewTypeException()
        }
    }

    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    // Listeners are attached once per holder and read adapterPosition at click time, so a recycled
    // holder still resolves to whatever item it currently shows.
    private fun createStandardViewHolder(parent: ViewGroup): RecyclerView.ViewHolder{
        val itemViewHolder: StandardItemViewHolder
        val binding = DataBindingUtil.inflate<CellMedicineListItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.cell_medicine_list_item,
            parent,
            false
        )
        // The binding is used only to inflate; the holder looks its views up by id on the root.
        itemViewHolder = StandardItemViewHolder(binding.root)

        itemViewHolder.menuButton.setOnClickListener {
            handleOnMenuClick(itemViewHolder)
        }

        itemViewHolder.plusFixedDosage.setOnClickListener {
            handlePlusDosageClick(itemViewHolder)
        }
        itemViewHolder.minusFixedDosage.setOnClickListener {
            handleMinusDosageClick(itemViewHolder)
        }

        itemViewHolder.flexibleDosage.setOnClickListener{
            handleOnFlexibleDosageClick(itemViewHolder)
        }

        return itemViewHolder
    }

    private fun createCreateNewMedicineViewHolder(parent: ViewGroup): RecyclerView.ViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.cell_medicine_create_new_medicine_list_item,
            parent,
            false
        )
        val holder = CreateNewMedicineItemViewHolder(view)
        holder.createNewMedicineView.setOnClickListener {
            onAddNewItemClick.onAddNewItemClick()
        }
        return holder
    }

    private fun handleOnFlexibleDosageClick(itemViewHolder: StandardItemViewHolder){
        // A click can arrive while the row is being removed or laid out; without this guard,
        // items[-1] would throw.
        if (itemViewHolder.adapterPosition == RecyclerView.NO_POSITION) return
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        dosageEditListener.onFlexibleDosageClick(medicine)
    }

    private fun handleOnMenuClick(itemViewHolder: StandardItemViewHolder){
        if (itemViewHolder.adapterPosition == RecyclerView.NO_POSITION) return
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        onMenuClickListener.onMenuClick(medicine)
    }

    private fun handlePlusDosageClick(itemViewHolder: StandardItemViewHolder){
        if (itemViewHolder.adapterPosition == RecyclerView.NO_POSITION) return
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        dosageEditListener.onFixedDosagePlusClick(medicine)
    }
    private fun handleMinusDosageClick(itemViewHolder: StandardItemViewHolder){
        if (itemViewHolder.adapterPosition == RecyclerView.NO_POSITION) return
        val medicine = getMedicine(itemViewHolder.adapterPosition)
        dosageEditListener.onFixedDosageMinusClick(medicine)
    }

    // Casts rely on the type returned by getItemViewType matching the holder created for it; types
    // other than the two known ones bind nothing.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if(item.type == MedicineListItemType.STANDARD)
            bindStandardItem(holder as StandardItemViewHolder, position)
        else if(item.type == MedicineListItemType.CREATE_NEW)
            bindCreateNewItem(holder as CreateNewMedicineItemViewHolder, position)
    }

    private fun bindCreateNewItem(holder: CreateNewMedicineItemViewHolder, position: Int) {
        bindTutorialFocus(items[position], holder)
    }

    // NORMAL hides both layers, FOCUSED blocks edits without darkening, and DARKENED shows both;
    // any other value leaves the visibilities from the holder's previous bind.
    private fun bindTutorialFocus(item: MedicineListItem, holder: CreateNewMedicineItemViewHolder) {
        if(item.tutorialFocus == TutorialFocus.NORMAL){
            holder.darkenLayout.visibility = View.GONE
            holder.disableEditLayout.visibility = View.GONE
        } else if(item.tutorialFocus == TutorialFocus.FOCUSED){
            holder.darkenLayout.visibility = View.GONE
            holder.disableEditLayout.visibility = View.VISIBLE
        }else if(item.tutorialFocus == TutorialFocus.DARKENED){
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE
        }
    }

    private fun bindStandardItem(holder: StandardItemViewHolder, position: Int) {
        // Assumes every STANDARD-typed item is a StandardMedicineListItem; otherwise this throws
        // ClassCastException.
        val item = items[position] as StandardMedicineListItem

        val medicine = GoalMedicineWrapper(item.medicine)
        // Breaks the name before a parenthesis, e.g. "Ibuprofen (200 mg)" becomes "Ibuprofen\n(200
        // mg)"; only a space followed by "(" is replaced, so "Ibuprofen(200 mg)" is shown
        // unchanged.
        if(medicine.name.contains("(")) {
            medicine.name = medicine.name.replace(" (","\n(")
        }

        holder.medicineName.text = medicine.name

        bindDosage(medicine, holder)

        bindTutorialFocus(item, holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A new ItemTouchHelper is attached each time the adapter is attached to a RecyclerView.
        setupSwipeToDelete(recyclerView)
    }

    private fun setupSwipeToDelete(recyclerView: RecyclerView){
        val callback = SimpleItemTouchHelperCallback<RecyclerView.ViewHolder>(
            object : SimpleItemTouchHelperCallback.OnSwipeListener {
                // Standard rows are removed from the list before notifyItemRemoved, so the item
                // count already matches when RecyclerView asks; other rows are only redrawn so
                // they slide back into place.
                override fun onItemSwiped(position: Int) {
                    val item = items[position]
                    if(item is StandardMedicineListItem) {
                        remove(item)
                        notifyItemRemoved(position)
                        onMedicineItemSwiped(item)
                    } else {
                        notifyItemChanged(position)
                    }
                }
            },
            object : SimpleItemTouchHelperCallback.BackgroundProvider<RecyclerView.ViewHolder>{
                override fun getBackground(holder: RecyclerView.ViewHolder): ViewGroup {
                    // The view with id background is what the swipe helper draws behind a row
                    // being swiped.
                    return holder.itemView.findViewById(R.id.background)
                }
            }, ItemTouchHelper.START)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)
    }

    // Priority is dots focus, then item focus, then darkened, then normal. For example,
    // tutorialFocus FOCUSED with dotsTutorialFocus DARKENED gives isDotsFocused false and
    // isFocused true, so the name/dosage container gets elevation 1 and the menu gets 0. Darkened
    // applies when either field is DARKENED. The swipe background is shown only in the normal
    // state.
    private fun bindTutorialFocus(item: StandardMedicineListItem, holder: StandardItemViewHolder){
        val isDarkened = item.tutorialFocus == TutorialFocus.DARKENED || item.dotsTutorialFocus == TutorialFocus.DARKENED
        val isFocused = item.tutorialFocus == TutorialFocus.FOCUSED
        val isDotsFocused = item.dotsTutorialFocus == TutorialFocus.FOCUSED

        if(isDotsFocused){
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE

            holder.medicineNameDosageContainer.elevation = 0.0f // low elevation
            holder.menuButtonLayout.elevation = 1.0f //high elevation
            holder.swipeBackground.visibility = View.GONE

        } else if(isFocused) {
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE

            holder.medicineNameDosageContainer.elevation = 1.0f
            holder.menuButtonLayout.elevation = 0.0f
            holder.swipeBackground.visibility = View.GONE

        } else if(isDarkened) {
            holder.darkenLayout.visibility = View.VISIBLE
            holder.disableEditLayout.visibility = View.VISIBLE

            holder.medicineNameDosageContainer.elevation = 0.0f
            holder.menuButtonLayout.elevation = 0.0f
            holder.swipeBackground.visibility = View.GONE

        } else {
            holder.darkenLayout.visibility = View.GONE

            holder.medicineNameDosageContainer.elevation = 0.0f
            holder.menuButtonLayout.elevation = 0.0f
            holder.disableEditLayout.visibility = View.GONE
            holder.swipeBackground.visibility = View.VISIBLE
        }
    }

    // "Fixed" writes the dosage into the value text inside the fixed-dosage view, and "Flexible"
    // writes it into flexibleDosage; a null dosage shows as an empty string. Any other dosageType
    // string changes no visibility, so the row keeps what its last bind showed.
    private fun bindDosage(medicine: GoalMedicineWrapper, holder: StandardItemViewHolder){
        if(medicine.hasDosageType()) {
            if (medicine.dosageType == "Fixed") {
                holder.fixedDosage.findViewById<TextView>(R.id.value).text =
                    medicine.dosage?.toString() ?: ""
                makeFixedDosageVisible(holder)

            } else if (medicine.dosageType == "Flexible") {
                holder.flexibleDosage.text = medicine.dosage?.toString() ?: ""
                makeFlexibleDosageVisible(holder)
            }
        } else{
            makeUpdateYourDosageVisible(holder)
        }
    }

    // Each of the three make*Visible helpers leaves exactly one dosage view visible, since a
    // recycled holder may still show another one.
    private fun makeUpdateYourDosageVisible(holder: StandardItemViewHolder) {
        holder.fixedDosage.visibility = View.GONE
        holder.flexibleDosage.visibility = View.GONE
        holder.updateYourDosage.visibility = View.VISIBLE
    }

    private fun makeFlexibleDosageVisible(holder: StandardItemViewHolder) {
        holder.fixedDosage.visibility = View.GONE
        holder.flexibleDosage.visibility = View.VISIBLE
        holder.updateYourDosage.visibility = View.GONE
    }

    private fun makeFixedDosageVisible(holder: StandardItemViewHolder) {
        holder.fixedDosage.visibility = View.VISIBLE
        holder.flexibleDosage.visibility = View.GONE
        holder.updateYourDosage.visibility = View.GONE
    }

    // Only standard rows wire clicks, so callers pass positions of StandardMedicineListItem
    // entries.
    private fun getMedicine(position: Int): Medicine{
        return (items[position] as StandardMedicineListItem).medicine
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Like the other mutators below, this changes only the list; the caller must call
    // notifyDataSetChanged or a matching notify method.
    fun clearItems() {
        items.clear()
    }

    fun addItems(items: List<MedicineListItem>) {
        this.items.addAll(items)
    }

    fun addItem(item: MedicineListItem) {
        this.items.add(item)
    }

    fun getItems(): List<MedicineListItem> {
        // toList returns a new list, so callers cannot change the adapter's items through it.
        return items.toList()
    }

    fun removeAll(items: List<MedicineListItem>){
        // Items are matched by equality, and every equal occurrence is removed.
        this.items.removeAll(items)
    }
    fun remove(item: MedicineListItem){
        this.items.remove(item)
    }

    // Notifies every position whose standard item holds an equal medicine, so duplicates are all
    // redrawn.
    fun notifyItemChanged(medicine: Medicine) {
        for((i, item) in items.withIndex()){
            if(item is StandardMedicineListItem && item.medicine == medicine){
                notifyItemChanged(i)
            }
        }
    }

    // The position comes from indexOf, so the item must still be in items when this runs.
    fun notifyItemRemoved(medicine: MedicineListItem) {
        notifyItemRemoved(items.indexOf(medicine))
    }
}
