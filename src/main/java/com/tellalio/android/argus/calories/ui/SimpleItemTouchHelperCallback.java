package com.tellalio.android.argus.calories.ui;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-remove for a list: rows move only by swiping in the given direction (START or END),
 * the row's background view stays in place behind it while it slides, and the swiped adapter
 * position goes to the listener.
 */
public class SimpleItemTouchHelperCallback<T extends RecyclerView.ViewHolder> extends ItemTouchHelper.Callback {

    public interface OnSwipeListener {
        void onItemSwiped(int position);
    }

    public interface BackgroundProvider<T> {
        View getBackground(T viewHolder);
    }

    private final OnSwipeListener listener;
    private final BackgroundProvider<T> backgroundProvider;
    private final int swipeFlag;

    public SimpleItemTouchHelperCallback(OnSwipeListener listener, BackgroundProvider<T> backgroundProvider, int swipeFlag) {
        this.listener = listener;
        this.backgroundProvider = backgroundProvider;
        this.swipeFlag = swipeFlag;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View background = backgroundProvider != null ? backgroundProvider.getBackground((T) viewHolder) : null;
        if (background != null) {
            boolean showing = swipeFlag == ItemTouchHelper.END ? dX > 0 : dX < 0;
            if (showing) {
                // The background is a child of the moving row: shifting it back by dX keeps it still.
                background.setTranslationY(0);
                background.setTranslationX(-dX);
            } else {
                background.setTranslationY(3000);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        View background = backgroundProvider != null ? backgroundProvider.getBackground((T) viewHolder) : null;
        if (background != null) {
            background.setTranslationX(0);
        }
    }
}
