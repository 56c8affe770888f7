/*
 * Shows a list of menu options in a bottom sheet and reports the tapped option to a listener.
 * newInstance packs the items into the arguments as a Parcelable array. onViewCreated unpacks them
 * into an adapter for the RecyclerView, and onAttach finds the listener. A tap calls the listener
 * with the item at the holder's current position and then dismisses the sheet.
 */
package com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.lists.BindableViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MenuOptionBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach and cleared in onDetach. The click handler uses a safe call, so a tap with
     * no listener only dismisses the sheet.
     */
    private var mListener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu_option_bottom_sheet_dialog, container, false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        // Arguments must come from newInstance; if they or the items key are absent, the non-null
        // assertions throw. The unchecked cast relies on newInstance having stored only
        // MenuOptionListItem values.
        val items = arguments!!.getParcelableArray(ARG_ITEMS)!!.toList() as List<MenuOptionListItem>
        requireView().findViewById<RecyclerView>(R.id.list).adapter = ExerciseMenuOptionAdapter(items)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority over the host activity. Whichever is chosen must
        // implement Listener, or the cast throws ClassCastException.
        mListener = when {
            parentFragment != null -> parentFragment as Listener
            else -> context as Listener
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    interface Listener {
        fun onExerciseMenuOptionClicked(item: MenuOptionListItem)
    }

    /**
     * Inner so that the click handler can reach the fragment's listener and dismiss.
     */
    inner class ExerciseMenuOptionAdapter(private val items: List<MenuOptionListItem>) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val holder = ViewHolder(inflater, parent)
            holder.itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the holder is created,
                // because one holder is reused for different rows.
                mListener?.onExerciseMenuOptionClicked(items[holder.adapterPosition])
                dismiss()
            }
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount() = items.size

    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : BindableViewHolder<MenuOptionListItem>(inflater.inflate(R.layout.fragment_menu_option_dialog_item, parent, false)) {
        private val text: TextView = itemView.findViewById(R.id.text)
        private val image: ImageView = itemView.findViewById(R.id.image)

        override fun bind(model: MenuOptionListItem) {
            text.text = model.title
            image.setImageResource(model.img)
        }
    }

    companion object {
        fun newInstance(items: List<MenuOptionListItem>): MenuOptionBottomSheetDialogFragment {
            val fragment = MenuOptionBottomSheetDialogFragment()
            val bundle = Bundle()
            bundle.putParcelableArray(ARG_ITEMS, items.toTypedArray())
            fragment.arguments = bundle
            return fragment
        }

        private const val ARG_ITEMS: String = "items"
    }

    /**
     * Integer codes 0 to 5; nothing in this fragment reads them.
     */
    class MenuActions {
        companion object{
            const val ADD_TO_WORKOUT_ACTION = 0
            const val CHANGE_FAVORITE_STATUS_ACTION = 1
            const val EXERCISE_HISTORY_ACTION = 2
            const val EXERCISE_GRAPH_ACTION = 3
            const val EDIT_EXERCISE = 4
            const val DELETE_EXERCISE = 5
        }
    }

}
