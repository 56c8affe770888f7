/*
 * Displays a flat list of exercise-list items in a RecyclerView using five row kinds:
 * create-exercise, category name, exercise group, nested exercise and exercise. Rows are matched
 * across updates by id and compared by equality. Taps become events. Create-exercise and exercise
 * taps are pushed onto public subjects, and group taps go to a GroupExpandingAction built with
 * this adapter. The ListAdapterAccess methods change the list by copying the current items,
 * editing the copy and resubmitting it. When selectionMode is "Select", exercise rows show an add
 * control that bumps the item's count and reports the item to the listener.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.lists.BindableViewHolder
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CategoryNameListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader.cancelCurrentLoadNewImage
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.fitnessbuddy.common.Bindable
import com.tellalio.android.argus.fitnessbuddy.common.WrongViewType

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * selectionMode only changes behaviour when it equals "Select" exactly; any other string gives
 * browse mode.
 */
class ExerciseListAdapter(
    private val addExerciseListener: ExerciseListInterface,
    private val selectionMode: String
) : ListAdapter<BaseExerciseListItem, RecyclerView.ViewHolder>(ItemDiffCallback()),
    ListAdapterAccess<BaseExerciseListItem> {

    /**
     * A hot subject: subscribers see only taps made after they subscribe. Each event carries the
     * item at the tapped position.
     */
    val onCreateExerciseClicks: PublishSubject<CreateExerciseListItem> = PublishSubject.create()
    /**
     * Emits for both plain and nested exercise rows, in either mode, whenever the row body rather
     * than its add control is tapped.
     */
    val mOnItemClicks: PublishSubject<ExerciseListItem> = PublishSubject.create()

    /**
     * Built with this adapter and fed the group item at the tapped position.
     */
    private val groupExpandingAction: Consumer<ExerciseGroupListItem> =
        GroupExpandingAction(this)
    private var exerciseCount = 0

    override fun addItemsAfter(
        item: BaseExerciseListItem,
        items: List<BaseExerciseListItem>
    ) {
        // The anchor is found by id, so this throws if it is absent. For example, an anchor at
        // index 3 with two items to add puts them at 4 and 5.
        val index = indexOfItem(item)
        val itemList = getItems()
        // addAll returns false for an empty list, so nothing is resubmitted in that case. A new
        // list instance is needed because submitList diffs only when it receives a list object
        // other than the one it holds.
        if (itemList.addAll(index + 1, items)) submitList(itemList)
    }

    /**
     * A linear scan that matches by id rather than equality, so an item whose content changed
     * still matches its row. It throws instead of returning -1.
     */
    override fun indexOfItem(item: BaseExerciseListItem): Int {
        repeat(itemCount) { index ->
            if (getItem(index).id == item.id) return index
        }
        throw RuntimeException("Item not found")
    }

    override fun removeItems(items: List<BaseExerciseListItem>) {
        val itemList = getItems()
        // Unlike indexOfItem, removeAll matches by equals, so a copy with the same id but changed
        // content is not removed. If nothing was removed, no diff is run.
        if (itemList.removeAll(items)) submitList(itemList)
    }

    /**
     * Builds a fresh mutable snapshot of the displayed items that callers may edit before
     * resubmitting.
     */
    private fun getItems(): MutableList<BaseExerciseListItem> {
        val result = mutableListOf<BaseExerciseListItem>()
        repeat(itemCount) { index -> result.add(getItem(index)) }
        return result
    }

    override fun getItemViewType(position: Int): Int {
        // The item chooses its own row kind. It must be one of the ExerciseItemViewType constants
        // below, or row creation throws WrongViewType.
        return getItem(position).viewType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // create exercise
            ExerciseItemViewType.CREATE_EXERCISE -> {
                val view = layoutInflater.inflate(
                    R.layout.item_exercise_create_exercise,
                    parent,
                    false
                )

                // Only the bottom padding is cleared, so the create row sits flush against
                // whatever follows.
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)

                CreateExerciseViewHolder(view).also {
                    // The position is read at tap time because holders are recycled between rows.
                    // NO_POSITION covers taps that arrive while the row is being removed or before
                    // layout.
                    view.setOnClickListener { _ ->
                        val position = it.adapterPosition
                        if (position != RecyclerView.NO_POSITION) {
                            onCreateExerciseClicks.onNext(
                                getItem(
                                    position
                                ) as CreateExerciseListItem
                            )
                        }
                    }
                }
            }
            // category name
            ExerciseItemViewType.CATEGORY_NAME -> {
                val view = layoutInflater.inflate(
                    R.layout.item_exercise_category_name,
                    parent,
                    false
                )
                CategoryNameViewHolder(view)
            }
            // exercise group
            ExerciseItemViewType.EXERCISE_GROUP -> {
                val view = layoutInflater.inflate(R.layout.item_exercise_group, parent, false)

                // The mode is fixed per holder when it is created; bind only reads it and never
                // re-checks.
                GroupItemViewHolder(view, isSelectionMode = isSelectionMode()).also {
                    view.setOnClickListener { _ ->
                        val position = it.adapterPosition
                        if (position != RecyclerView.NO_POSITION) {
                            groupExpandingAction.accept(getItem(position) as ExerciseGroupListItem)
                        }
                    }
                }
            }
            // nested exercise
            ExerciseItemViewType.NESTED_EXERCISE -> {
                val view =
                    layoutInflater.inflate(R.layout.item_exercise_nested, parent, false)
                val itemViewHolder = ItemViewHolder(view, isSelectionMode = isSelectionMode())
                view.setOnClickListener { _ ->
                    val position = itemViewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        mOnItemClicks.onNext(
                            getItem(
                                position
                            ) as ExerciseListItem
                        )
                    }
                }
                // This hides the add button first, but setupClickableSelection on the next line
                // makes it visible again in selection mode. The net effect is that it stays hidden
                // only in browse mode.
                view.findViewById<CenteredCustomFontView>(R.id.addExercise).visibility = View.GONE
                setupClickableSelection(itemViewHolder)
                itemViewHolder
            }
            // exercise
            ExerciseItemViewType.EXERCISE -> {
                val view = layoutInflater.inflate(R.layout.item_exercise, parent, false)
                val itemViewHolder = ItemViewHolder(view, isSelectionMode = isSelectionMode())
                view.setOnClickListener { _ ->
                    val position = itemViewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        mOnItemClicks.onNext(
                            getItem(
                                position
                            ) as ExerciseListItem
                        )
                    }
                }
                setupClickableSelection(itemViewHolder)
                itemViewHolder
            }
            else -> {
                throw WrongViewType()
            }
        }
    }

    /**
     * The listeners are attached in both modes, but their views are shown only in selection mode.
     * Tapping the counter adds the exercise again, exactly like the add button.
     */
    private fun setupClickableSelection(holder: ItemViewHolder) {
        if (isSelectionMode()) {
            holder.addExercise.visibility = View.VISIBLE
        }
        // addExerciseView wraps the counter, so in browse mode the counter is hidden with it.
        holder.addExerciseView.visibility = if (isSelectionMode()) View.VISIBLE else View.GONE

        holder.addExercise.setOnClickListener {
            addExercise(holder)
        }
        holder.addExerciseCounter.setOnClickListener {
            addExercise(holder)
        }
    }

    /**
     * The views are updated directly instead of through a rebind. For example, a count of 0
     * becomes 1, the counter shows "x1" and the add button hides. That is the same state bind
     * produces from count 1, so recycling keeps it.
     */
    private fun addExercise(holder: ItemViewHolder) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            exerciseCount++
            val item = getItem(position) as ExerciseListItem
            // The item is changed in place, so the instance held by the list carries the new
            // count.
            item.count++

            addExerciseListener.updateSelectedList(item)

            holder.addExerciseCounter.text = "x${item.count}"
            holder.addExercise.visibility = View.GONE
            holder.addExerciseCounter.visibility = View.VISIBLE
        }
    }

    /**
     * The comparison is exact and case-sensitive.
     */
    private fun isSelectionMode(): Boolean {
        return selectionMode == "Select"
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch uses the holder's view type. The unchecked casts rely on onCreateViewHolder
        // having paired each view type with the matching holder and item class.
        when (holder.itemViewType) {
            ExerciseItemViewType.CREATE_EXERCISE -> {
                (holder as Bindable<CreateExerciseListItem>).bind(getItem(position) as CreateExerciseListItem)
            }
            ExerciseItemViewType.CATEGORY_NAME -> {
                (holder as Bindable<CategoryNameListItem>).bind(getItem(position) as CategoryNameListItem)
            }
            ExerciseItemViewType.EXERCISE_GROUP -> {
                (holder as Bindable<ExerciseGroupListItem>).bind(getItem(position) as ExerciseGroupListItem)
            }
            ExerciseItemViewType.NESTED_EXERCISE -> {
                (holder as Bindable<ExerciseListItem>).bind(getItem(position) as ExerciseListItem)
            }
            ExerciseItemViewType.EXERCISE -> {
                (holder as Bindable<ExerciseListItem>).bind(getItem(position) as ExerciseListItem)
            }
            else -> {
                throw WrongViewType()
            }
        }
    }

    /**
     * Called after each add tap with the item whose count has just been increased.
     */
    interface ExerciseListInterface {
        fun updateSelectedList(exerciseListItem: ExerciseListItem)
    }

    class CreateExerciseViewHolder(view: View) :
        BindableViewHolder<CreateExerciseListItem>(view) {
        /**
         * The row is static, so there is nothing to bind.
         */
        override fun bind(model: CreateExerciseListItem) {
        }
    }

    class CategoryNameViewHolder(
        view: View,
        val title: TextView = view.findViewById(R.id.title)
    ) : BindableViewHolder<CategoryNameListItem>(view) {
        override fun bind(model: CategoryNameListItem) {
            title.setText(model.title)
        }
    }

    class GroupItemViewHolder(
        view: View,
        val imageView: ImageView = view.findViewById(R.id.image),
        val text: TextView = view.findViewById(R.id.text),
        val count: TextView = view.findViewById(R.id.count),
        val arrow: ImageView = view.findViewById(R.id.arrow),
        val arrowDown: ImageView = view.findViewById(R.id.arrowDown),
        val isSelectionMode: Boolean
    ) : BindableViewHolder<ExerciseGroupListItem>(view) {

        override fun bind(model: ExerciseGroupListItem) {
            cancelCurrentLoadNewImage(model.image, imageView)
            text.setText(model.title)
            view.setBackgroundResource(model.background)

            // In selection mode, expansion is shown by swapping arrow and arrowDown, and the count
            // is always hidden. INVISIBLE keeps the count's space in the layout.
            if (isSelectionMode) {
                arrow.visibility = if (model.isExpanded) View.VISIBLE else View.GONE
                arrowDown.visibility = if (model.isExpanded) View.GONE else View.VISIBLE
                count.visibility = View.INVISIBLE
            } else {
                // In browse mode the count shows only for a collapsed group that has sub-items.
                // For example, a collapsed group with 4 sub-items shows "4", and expanding it
                // hides the count.
                if (model.hasSubItems()) {
                    count.visibility =
                        if (model.isExpanded) View.INVISIBLE else View.VISIBLE
                } else {
                    count.visibility = View.INVISIBLE
                }
                count.text = model.subItems.size.toString()

                arrow.visibility = if (model.showArrow) View.VISIBLE else View.GONE
            }
        }
    }

    class ItemViewHolder(
        view: View,
        val imageView: ImageView = view.findViewById(R.id.image),
        val text: TextView = view.findViewById(R.id.text),
        val addExercise: CenteredCustomFontView = view.findViewById(R.id.addExercise),
        val addExerciseView: RelativeLayout = view.findViewById(R.id.addExerciseView),
        val addExerciseCounter: TextView = addExerciseView.findViewById(R.id.selectedCount),
        val isSelectionMode: Boolean
    ) :
        BindableViewHolder<ExerciseListItem>(
            view
        ) {

        /**
         * Captured at construction, before any bind changes the padding, so that a null
         * bottomMargin can restore the layout's own value.
         */
        private val defaultPaddingBottom = view.paddingBottom

        override fun bind(model: ExerciseListItem) {
            WorkoutImageLoader.loadExerciseImage(
                imageView,
                model.image,
                AppContextProvider.getContext()
            )
            text.setText(model.title)

            // `bottomMargin` is a dimension resource applied as bottom padding; when it is null
            // the layout's original bottom padding is restored.
            val paddingBottom = model.bottomMargin?.let {
                view.resources.getDimension(it).toInt()
            } ?: defaultPaddingBottom
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                paddingBottom
            )

            // With a count of 0, the add button shows and the counter hides; with a count of 3,
            // the counter shows "x3". A negative count hides both. Outside selection mode these
            // views are left as setupClickableSelection set them.
            if (isSelectionMode) {
                addExercise.visibility = if (model.count == 0) View.VISIBLE else View.GONE
                addExerciseCounter.visibility = if (model.count <= 0) View.GONE else View.VISIBLE
                addExerciseCounter.text = "x${model.count}"
            }

            // Set on every bind because a recycled holder may still show the previous row's
            // background.
            view.setBackgroundResource(model.background)
        }
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<BaseExerciseListItem>() {
        override fun areItemsTheSame(
            oldItem: BaseExerciseListItem,
            newItem: BaseExerciseListItem
        ): Boolean {
            // Rows are treated as the same row when their ids match, even if their content
            // changed.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: BaseExerciseListItem,
            newItem: BaseExerciseListItem
        ): Boolean {
            // Content uses the item classes' own equals, so an equal pair is not redrawn.
            return oldItem == newItem
        }
    }
}
