package com.tellalio.android.argus.calories.ui

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe-to-remove for a list: rows move only by swiping in [swipeDirs] (START or END), the row's
 * background view stays in place behind it while it slides, and the swiped adapter position goes
 * to [swipeCallback].
 */
class SimpleItemTouchHelperCallback<T : RecyclerView.ViewHolder>(
        private val swipeCallback: OnSwipeListener,
        private val backgroundProvider: BackgroundProvider<T>,
        private val swipeDirs: Int
) : ItemTouchHelper.Callback() {

    interface OnSwipeListener {
        fun onItemSwiped(position: Int)
    }

    fun interface BackgroundProvider<T> {
        fun getBackground(viewHolder: T): View
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(0, swipeDirs)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        swipeCallback.onItemSwiped(viewHolder.adapterPosition)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val background = backgroundProvider.getBackground(viewHolder as T)
        val showing = if (swipeDirs == ItemTouchHelper.END) dX > 0 else dX < 0
        if (showing) {
            // The background is a child of the moving row: shifting it back by dX keeps it still.
            background.translationY = 0f
            background.translationX = -dX
        } else {
            background.translationY = 3000f
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    @Suppress("UNCHECKED_CAST")
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        backgroundProvider.getBackground(viewHolder as T).translationX = 0f
    }
}
