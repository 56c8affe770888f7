/*
 * Feeds a RecyclerView with food search results: each row is inflated from one layout, filled with
 * name, serving and calories, and row taps are forwarded to an optional listener. The nested
 * touch-helper callback allows swiping in one caller-chosen direction and reports the swiped
 * adapter position to its own listener. While a row is swiped, the callback keeps the row's
 * background view showing only on the swipe side. The item list is held by reference, and setItems
 * only swaps that reference without notifying the view.
 */
package com.tellalio.android.argus.food.ui;

import android.content.Context;
import android.graphics.Canvas;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.FoodUnitFormatter;

import java.util.List;

public class FoodAdapter extends RecyclerView.Adapter<FoodItemViewHolder> {

    private final OnFoodItemClickedListener listener;

    public interface OnFoodItemClickedListener {

        void onItemClicked(FoodSearchData item);

    }

    protected List<FoodSearchData> items;

    protected final Context context;

    /**
     * Builds an adapter with no click listener, so row taps do nothing.
     */
    public FoodAdapter(List<FoodSearchData> items, Context context) {
        this(items, context, null);
    }

    public FoodAdapter(List<FoodSearchData> items, Context context, OnFoodItemClickedListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public FoodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoodItemViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_recognized_food_available, parent, false));
    }

    @Override
    public void onBindViewHolder(FoodItemViewHolder holder, int position) {
        FoodSearchData item = items.get(position);
        holder.name.setText(item.getName());
        // Rows with no serving size hide the serving line with GONE, so the row collapses that
        // space. Holders are recycled, so both branches must set the visibility.
        if (item.getServingSize() != null){
            holder.serving.setVisibility(View.VISIBLE);
            FoodUnitFormatter.formatFoodUnit(item, holder.serving);
        } else {
            holder.serving.setVisibility(View.GONE);
        }

        FoodUnitFormatter.formatCaloriesAndVisibility(item, holder.foodCaloriesCount);
        // The click listener is set again on every bind, so a recycled holder's tap sends the item
        // now bound to it. With a null listener, taps are no-ops.
        holder.root.setOnClickListener(view -> {
            if (listener != null){
                listener.onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference only; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setItems(List<FoodSearchData> items) {
        this.items = items;
    }



    public static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback{


        private final FoodAdapter mAdapter;

        private OnSwipeListener listener;

        /**
         * ItemTouchHelper direction mask from the caller; it is the only swipe direction allowed,
         * and onChildDraw tests it against END to choose which side is the swipe side.
         */
        private int swipeFlag;

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public interface OnSwipeListener{

            void onItemSwiped(int pos);
        }


        public SimpleItemTouchHelperCallback(FoodAdapter adapter, OnSwipeListener listener, int swipeFlag) {
            mAdapter = adapter;
            this.listener = listener;
            this.swipeFlag = swipeFlag;
        }


        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag flags of zero allow no drag direction, so rows cannot be moved by dragging even
            // though long-press drag is reported as enabled.
            final int dragFlags = 0;
            final int swipeFlags = this.swipeFlag;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if(listener != null){
                // Only the position is reported; this callback leaves the list and the adapter
                // unchanged.
                listener.onItemSwiped(viewHolder.getAdapterPosition());
            }
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {

            // The unchecked cast requires the RecyclerView to hold only FoodItemViewHolder
            // instances.
            FoodItemViewHolder holder = ((FoodItemViewHolder) viewHolder);

            // For END swipes a positive dX means the row slides toward the end, and shifting the
            // background by -dX keeps it still beneath the sliding row. Example: dX = 120 moves
            // the row 120 px and the background -120 px, so it stays aligned with the parent.
            // Movement the other way pushes the background far below the row so it is not seen.
            if(this.swipeFlag == ItemTouchHelper.END) {
                if (dX > 0) {
                    holder.background.setTranslationY(0);
                    holder.background.setTranslationX(-dX);
                } else {
                    // move out of view
                    holder.background.setTranslationY(3000);
                }
            }
            else{
                // Any flag other than END is treated as a start-side swipe, where dX is negative;
                // positive dX hides the background the same way.
                if (dX < 0) {
                    holder.background.setTranslationY(0);
                    holder.background.setTranslationX(-dX);
                } else {
                    // move out of view
                    holder.background.setTranslationY(3000);
                }
            }

            // The default drawing translates the whole item view by dX and dY, which the
            // background offsets above counteract.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
