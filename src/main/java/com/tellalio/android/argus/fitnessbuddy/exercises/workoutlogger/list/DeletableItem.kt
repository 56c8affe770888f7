/*
 * Implements tap-to-confirm deletion for a row. Tapping the delete view shows the confirm view,
 * slides the swipe view left by swipeMargin over 200 ms and shows a mask. Touching the mask or
 * confirming slides the swipe view back. Subclasses supply only the four views and the margin.
 * enableSwipeAction must be called to wire the listeners, and the caller chooses whether the item
 * is removed here or by its callback.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicReference

/**
 * Swipe-to-delete behaviour for a list row. The shared reference keeps at most one row opened at a time.
 */
abstract class DeletableItem<VH : RecyclerView.ViewHolder, T>(
    private val currentlyOpenedViewReference: AtomicReference<ClosableView>
) : ClosableView {

    abstract fun deleteView(): View

    abstract fun confirmDeleteView(): View

    abstract fun confirmDeleteMaskView(): View

    abstract fun swipeView(): View

    abstract fun swipeMargin() : Float

    /**
     * Built during construction, so the abstract views and margin must already be available then.
     * reverse() slides back to 0; for example, a margin of 96 px animates translationX from 0 to
     * -96 and back.
     */
    private val animator: ObjectAnimator =
        ObjectAnimator.ofFloat(swipeView(), "translationX", 0f, -swipeMargin())

    /**
     * On confirm, removes the row at the holder's position at that moment, rebinds the whole list,
     * then runs the callback.
     */
    fun enableSwipeAction(
        adapter: RecyclerView.Adapter<VH>,
        viewHolder: RecyclerView.ViewHolder,
        items: MutableList<T>,
        deleteCallback: (() -> Unit)? = null
    ) {
        setUpDeleteView()
        confirmDeleteView().setOnClickListener {
            close()
            items.removeAt(viewHolder.adapterPosition)
            adapter.notifyDataSetChanged()
            deleteCallback?.invoke()
        }
    }

    /**
     * Only closes and runs the callback; removing the item is left to the caller, as the adapter's
     * binders do.
     */
    fun enableSwipeAction(
        deleteCallback: (() -> Unit)? = null
    ) {
        setUpDeleteView()
        confirmDeleteView().setOnClickListener {
            close()
            deleteCallback?.invoke()
        }
    }

    private fun setUpDeleteView() {
        confirmDeleteView().visibility = View.GONE
        deleteView().setOnClickListener {
            onDeleteRequested()
        }
    }

    private fun onDeleteRequested() {
        confirmDeleteView().visibility = View.VISIBLE
        // The previous item's close() clears the shared reference, so this item must be stored
        // after it; the reverse order would leave the reference empty.
        closePreviouslyRequestedItem()
        animator.duration = 200
        animator.start()
        confirmDeleteMaskView().visibility = View.VISIBLE
        // Touching the mask closes this item; returning false leaves the touch unconsumed.
        confirmDeleteMaskView().setOnTouchListener { _: View, _: MotionEvent ->
            close()
            false
        }
    }

    private fun closePreviouslyRequestedItem() {
        currentlyOpenedViewReference.get()?.close()
        currentlyOpenedViewReference.set(this)
    }

    override fun close() {
        confirmDeleteMaskView().visibility = View.GONE
        animator.reverse()
        confirmDeleteView().visibility = View.GONE
        currentlyOpenedViewReference.set(null)
    }
}
