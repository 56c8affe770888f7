/*
 * Keeps a running list of picked exercises, shows its count in a footer, and expands into a
 * reorderable, slide-to-delete list when the footer bar is tapped. addExercise appends to the
 * fragment's list. On each expand, a new adapter is built over that same list object, so its
 * removals and drag swaps change what getSelectedExercises returns. The adapter reports each
 * removal through onDeleteItem, which refreshes the footer and runs the optional delete listener.
 * Drags start from a row's handle and go through onStartDrag to the ItemTouchHelper. mIsClicked
 * records whether the panel is expanded, and closeView puts the collapsed layout back.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom

import android.animation.ObjectAnimator
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.custom_workout.helper.DeleteExerciseItemInterface
import com.tellalio.android.argus.workouts.custom_workout.helper.ItemTouchHelperAdapter
import com.tellalio.android.argus.workouts.custom_workout.helper.OnStartDragListener
import com.tellalio.android.argus.workouts.custom_workout.helper.SimpleItemTouchHelperCallback
import java.util.Collections

class ExercisesBottomFragment : Fragment(), OnStartDragListener, DeleteExerciseItemInterface {

    /**
     * Stays null until the first expand and is replaced on every later expand, so onStartDrag must
     * only be reached once an expand has created it.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * The same list object is handed to the adapter, so the fragment and the adapter share this
     * list.
     */
    private var exerciseListItems: ArrayList<ExerciseListItem> = arrayListOf()

    /**
     * Optional callback that runs after each row removal, once the footer text has been recounted.
     */
    private var deleteListener: (() -> Unit)? = null

    /**
     * True while the panel is expanded; the bottom bar's click chooses between expanding and
     * collapsing on it, and closeView resets it to false.
     */
    var mIsClicked = false

    /**
     * A new adapter is built on every expand, so per-row open or delete state does not survive a
     * collapse and re-expand.
     */
    var mAdapter : BottomSelectedListAdapter? = null

    /**
     * The adapter calls this after it has already removed the item, so the footer count uses the
     * new size; the position argument is not used here.
     */
    override fun onDeleteItem(position: Int) {
        updateFooterStats()
        deleteListener?.invoke()
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper!!.startDrag(viewHolder)
    }

    fun getDeleteListener(): (() -> Unit)? {
        return deleteListener
    }

    fun setDeleteListener(deleteListener: (() -> Unit)?) {
        this.deleteListener = deleteListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_exercise_bottom, container, false)
    }



    /**
     * initList looks up child views through view, so it runs here, after onCreateView has returned
     * the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initList()
    }

    /**
     * updateFooterStats reads view, so this must only be called while the fragment's view exists.
     */
    fun addExercise(exerciseListItem: ExerciseListItem){
        exerciseListItems.add(exerciseListItem)
        updateFooterStats()
    }

    private fun initList() {
        val bottomCloseBtn: ImageView = view!!.findViewById(R.id.closeBtn)
        bottomCloseBtn.setBackgroundResource(R.drawable.abc_ic_clear_material)

        val mLayoutManager = LinearLayoutManager(activity)
        val selectedList: RecyclerView = view!!.findViewById(R.id.selectedRecyclerView)
        selectedList.layoutManager = mLayoutManager

        val bottomLayout: RelativeLayout = view!!.findViewById(R.id.bottomLayout)
        bottomLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Already expanded, so a tap on the bar collapses the panel just as a tap on the
                // overlay does.
                if (mIsClicked){
                    val transparentLayout : RelativeLayout = getView()!!.findViewById(R.id.transparentLayout)
                    closeView(transparentLayout)
                } else {
                    // Expanded layout: bottomView fills the parent, top-aligned below a
                    // bottom_margin offset, and the list and parentView fill bottomView.
                    val lp : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT)
                    val lp1 : LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT)
                    lp.setMargins(0, resources.getDimensionPixelOffset(R.dimen.bottom_margin), 0, 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    val selectedRecyclerView : RecyclerView = getView()!!.findViewById(R.id.selectedRecyclerView)
                    selectedRecyclerView.setVisibility(View.VISIBLE)

                    val parentView : LinearLayout = getView()!!.findViewById(R.id.parentView)
                    parentView.setVisibility(View.VISIBLE)

                    val bottomView : LinearLayout = getView()!!.findViewById(R.id.bottomView)
                    bottomView.setLayoutParams(lp)
                    getView()!!.findViewById<RecyclerView>(R.id.selectedRecyclerView).layoutParams = lp1
                    getView()!!.findViewById<LinearLayout>(R.id.parentView).layoutParams = lp1
                    // The fragment acts as both the drag starter and the delete receiver for the
                    // adapter.
                    mAdapter = BottomSelectedListAdapter(
                        activity!!,
                        exerciseListItems,
                        this@ExercisesBottomFragment,
                        this@ExercisesBottomFragment
                    )

                    val callback : ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(mAdapter)
                    // The old helper is detached before a new one is attached, so only one helper
                    // drives the RecyclerView after repeated expands.
                    mItemTouchHelper?.attachToRecyclerView(null)
                    mItemTouchHelper = ItemTouchHelper(callback)
                    mItemTouchHelper!!.attachToRecyclerView(getView()!!.findViewById(R.id.selectedRecyclerView))

                    getView()!!.findViewById<RecyclerView>(R.id.selectedRecyclerView).adapter = mAdapter
                    mIsClicked = true
                    val transparentLayout : RelativeLayout = getView()!!.findViewById(R.id.transparentLayout)
                    // The overlay shown here catches taps outside the list and collapses the
                    // panel.
                    transparentLayout.setVisibility(View.VISIBLE)

                    val expandedView : TextView = getView()!!.findViewById(R.id.expandedView)
                    expandedView.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
                }
            }

        })

        val transparentLayout : RelativeLayout = view!!.findViewById(R.id.transparentLayout)
        transparentLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val transparentView : RelativeLayout = getView()!!.findViewById(R.id.transparentLayout)
                closeView(transparentView)
            }

        })
    }

    /**
     * Undoes the expand: bottomView goes back to wrap-content at the parent's bottom with no
     * margins, and the list and overlay are hidden. The adapter and parentView's visibility are
     * left as they are.
     */
    fun closeView(transparentView : RelativeLayout) {
        val lp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lp.setMargins(0, 0, 0, 0)
        val bottomView : LinearLayout = view!!.findViewById(R.id.bottomView)
        bottomView.setLayoutParams(lp)
        val selectedRecyclerView : RecyclerView = view!!.findViewById(R.id.selectedRecyclerView)
        selectedRecyclerView.setVisibility(View.GONE)
        mIsClicked = false
        transparentView.setVisibility(View.GONE)
        val expandedView : TextView = view!!.findViewById(R.id.expandedView)
        expandedView.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
    }

    /**
     * The plural applies only to sizes above 1: 3 items give "3 exercises added", while 1 and 0
     * give "1 exercise added" and "0 exercise added".
     */
    private fun updateFooterStats() {
        view!!.findViewById<XMLTypefaceTextView>(R.id.lblTotalItems).text = String.format("%d %s added",
                exerciseListItems.size ,if (exerciseListItems.size > 1) "exercises" else "exercise"
        )
    }

    /**
     * Returns the live list rather than a copy, so later adds, removals and drag reorders show
     * through.
     */
    fun getSelectedExercises() : List<ExerciseListItem> {
        return exerciseListItems
    }


    /**
     * Row callback contract; the adapter below implements it with empty bodies.
     */
    interface OnItemClickListener {
        fun onDeleteIconClick(position: Int, item : ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout)
        fun onItemClick(position: Int, item : ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout, view: View)
    }

    /**
     * Adapter for the expanded list. At most one row is slid open at a time: animator,
     * lastHolderView and lastImageView remember the open row, and a confirm tap removes that row
     * from the shared list.
     */
    class BottomSelectedListAdapter(private var context: Context,
                                    private var exercisesListItems: MutableList<ExerciseListItem>,
                                    private val dragStartListener: OnStartDragListener,
                                    private val deleteExerciseItem: DeleteExerciseItemInterface)
        : RecyclerView.Adapter<BottomSelectedListAdapter.ItemViewHolder>(), ItemTouchHelperAdapter, OnItemClickListener {

        var view : View? = null
        private var animator: ObjectAnimator? = null
        private var lastHolderView: View? = null
        private var lastImageView: ImageView? = null
        /**
         * Set after a confirmed delete so a second tap on confirm does nothing until a delete view
         * is opened again.
         */
        private var deletedCalled = false
        /**
         * Distance in pixels that an opened row slides left, taken from UiUtils.px for 65 in the
         * parent's context.
         */
        private var swipeMargin = 0f

        private var displayArrayList: List<ExerciseListItem> = ArrayList()

        class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var exerciseName: TextView = itemView.findViewById(R.id.text)
            var image: ImageView = itemView.findViewById(R.id.image)
            var deleteIcon: ImageView = itemView.findViewById(R.id.exerciseDeleteIcon)
            var swipeImageLayout: RelativeLayout = itemView.findViewById(R.id.swipeImageLayout)
            var confirmDeleteIcon: RelativeLayout = itemView.findViewById(R.id.exerciseConfirmDelete)
            val root = itemView.findViewById(R.id.loggedExerciseSetRoot) as ViewGroup
            val deleteView: RelativeLayout = itemView.findViewById(R.id.exerciseDeleteView)
            val separator: View = itemView.findViewById(R.id.separater)
            val swipeContainer: ViewGroup = itemView.findViewById(R.id.exerciseSwipeContainer) as ViewGroup
            var holderView = itemView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

            // Recomputed each time a holder is created; it is the same value every time for a
            // given context.
            swipeMargin = UiUtils.px(parent.context, 65f).toFloat()
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bottom_exercise, parent, false)
            displayArrayList = exercisesListItems
            return ItemViewHolder(view!!)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

            bindCategories(holder, exercisesListItems, position)

        }


        /**
         * With true, the image gets image_margin (row closed); with false, it gets
         * extened_image_margin (row open). Only the left margin is set.
         */
        private fun adjustMargin(imageView: ImageView, reduceMargin: Boolean) {

            val params = imageView.layoutParams as ViewGroup.MarginLayoutParams
            if (reduceMargin) {
                params.setMargins(context.resources.getDimensionPixelSize(R.dimen.image_margin),
                        0, 0, 0)
            } else {
                params.setMargins(context.resources.getDimensionPixelSize(R.dimen.extened_image_margin),
                        0, 0, 0)
            }

            imageView.requestLayout()
        }

        private fun bindCategories(holder: ItemViewHolder,
                                   exercisesListItems: MutableList<ExerciseListItem>,
                                   position: Int) {
            val item = exercisesListItems[position]
            // The shared item's name is rewritten in place, so "Squat (Barbell)" becomes
            // "Squat\n(Barbell)". Later binds still find "(" but no " (", so the name is left
            // unchanged.
            if (item.exercise.name.contains("(")) {
                item.exercise.name = item.exercise.name.replace(" (", "\n" + "(")
            }
            holder.exerciseName.text = item.exercise.name
            PicassoImageLoader.cancelCurrentLoadNewImage(item.image, holder.image)
            holder.deleteIcon.visibility = View.VISIBLE
            holder.separator.visibility = View.VISIBLE

            // Pressing the handle starts dragging the row
            holder.swipeImageLayout.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder)
                    }
                    // Returns whatever the view's own touch handling returns, or true when there
                    // is no view.
                    return view?.onTouchEvent(event) ?: true
                }

            })

            // A tap closes the row only if it is the one opened last; taps on other rows do
            // nothing.
            holder.holderView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    if (lastHolderView == holder.holderView) {
                        reverseAnimation()
                        adjustMargin(holder.image,true)
                    }
                }

            })


            // Closes any open row and restores its image margin. Then this row's container slides
            // left by swipeMargin over 300 ms, it is recorded as the open row, and confirm is
            // re-armed.
            holder.deleteView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    reverseAnimation()

                    if (lastImageView != null) {
                        adjustMargin(lastImageView!!, true)
                    }

                    animator =
                            ObjectAnimator.ofFloat(holder.swipeContainer,
                                    "translationX", *floatArrayOf(0F, -swipeMargin))
                    animator!!.duration = 300
                    animator!!.start()
                    lastImageView = holder.image
                    lastHolderView = holder.holderView
                    adjustMargin(lastImageView!!, false)

                    deletedCalled = false
                }

            })

            holder.confirmDeleteIcon.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {


                    // position is the index captured when this holder was last bound, not the
                    // holder's current adapter position.
                    if (!deletedCalled) {
                        reverseAnimation()
                        // The bound position can point past the end after an earlier removal
                        val removedPosition = if (position == exercisesListItems.size) position - 1 else position
                        if (position == exercisesListItems.size) {
                            val item: ExerciseListItem = exercisesListItems[position - 1]
                            exercisesListItems.remove(item)
                            // count is decremented on the removed item itself, outside the list.
                            item.count = item.count - 1

                            deleteExerciseItem.onDeleteItem(position - 1)
                        } else {
                            var item: ExerciseListItem = exercisesListItems[position]
                            exercisesListItems.remove(item)
                            item.count = item.count - 1

                            deleteExerciseItem.onDeleteItem(position)
                        }

                        // The open-row state is cleared, while lastHolderView keeps pointing at
                        // the removed row's view.
                        deletedCalled = true
                        lastImageView = null
                        animator = null
                        // The range change makes the rows after the removed one rebind, so their
                        // listeners capture their new positions.
                        notifyItemRemoved(removedPosition)
                        notifyItemRangeChanged(removedPosition, exercisesListItems.size)
                    }
                }
            })
        }


        override fun getItemCount(): Int {
            return exercisesListItems.size
        }

        /**
         * Plays the slide back to translationX 0; clearing animator makes a second call a no-op.
         */
        private fun reverseAnimation() {
            if (animator != null) {
                animator!!.reverse()
                animator = null
            }
        }

        /**
         * Moves one item by swapping adjacent pairs. From 1 to 3, swaps (1,2) then (2,3), so the
         * item lands at 3 and the items from 2 and 3 shift up. From 3 to 1, swaps (3,2) then
         * (2,1). When the two positions are equal, no swap runs, but the notifications still fire.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    if (i >= 0)
                        Collections.swap(exercisesListItems, i, i + 1)
                }
            } else if (fromPosition >= toPosition + 1) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(exercisesListItems, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
            // Both rows are rebound so that the positions captured in their click listeners match
            // their new places.
            notifyItemChanged(fromPosition)
            notifyItemChanged(toPosition)

            return true
        }

        /**
         * Both OnItemClickListener methods have empty bodies; row clicks are handled by the
         * listeners set in bindCategories.
         */
        override fun onDeleteIconClick(position: Int, item: ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout) {

        }

        override fun onItemClick(position: Int, item: ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout, confirmMask: View) {

        }

    }


}
