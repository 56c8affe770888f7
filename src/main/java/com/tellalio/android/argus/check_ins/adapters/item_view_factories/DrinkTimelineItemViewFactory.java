/*
 * Builds a title and subtitle timeline item that also holds a consumable button. It overrides the
 * hooks of TitleSubtitleTimelineItemViewFactory: newViewHolder returns the drink holder type, and
 * setupViewHolder first lets the parent bind, margin and size the title and subtitle, then stores
 * the button and its container. The adapter reads them back through the
 * BaseTimelineCollectionAdapter.DrinkTimelineItemViewHolder interface.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

/**
 * Creates a collection item view with consumable button
 */

public class DrinkTimelineItemViewFactory extends TitleSubtitleTimelineItemViewFactory {

    public DrinkTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        super(hexagonDimension);
    }

    @Override
    public int getId() {
        // Resource id that tells this factory apart from the other timeline item factories.
        return R.id.drink_hexagon_view_factory;
    }

    @Override
    protected BasicTimelineItemViewHolder newViewHolder() {
        return new DrinkTimelineItemViewHolder();
    }

    @Override
    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
        super.setupViewHolder(viewHolder, itemView);

        // The cast assumes the holder passed in came from this factory's newViewHolder; any other
        // holder type throws ClassCastException.
        DrinkTimelineItemViewHolder drinkTimelineItemViewHolder = (DrinkTimelineItemViewHolder)
                viewHolder;

        ImageButton consumableButton = itemView.findViewById(R.id.image_button_consumable);
        ViewGroup consumableButtonContainer = itemView.findViewById(R.id.container_button_consumable);

        drinkTimelineItemViewHolder.setConsumptionButton(consumableButton);
        drinkTimelineItemViewHolder.setConsumptionButtonContainer(consumableButtonContainer);
    }


    @Override
    protected int getItemViewLayoutResourceId() {
        // The layout must contain the ids image_button_consumable and container_button_consumable,
        // otherwise the holder stores null.
        return R.layout.collection_item_view_drink;
    }

    /**
     * Extends the title/subtitle holder so one object serves both the title/subtitle and the drink
     * interfaces of the adapter.
     */
    protected static class DrinkTimelineItemViewHolder extends TitleSubtitleTimelineItemViewFactory.TitleSubtitleTimelineItemViewHolder
            implements BaseTimelineCollectionAdapter.DrinkTimelineItemViewHolder {

        private ImageButton mConsumptionButton;
        private ViewGroup mConsumptionButtonContainer;

        public void setConsumptionButtonContainer(ViewGroup consumptionButtonContainer) {
            mConsumptionButtonContainer = consumptionButtonContainer;
        }

        public void setConsumptionButton(ImageButton consumptionButton) {
            mConsumptionButton = consumptionButton;
        }

        @Override
        public ImageButton getConsumptionButton() {
            return mConsumptionButton;
        }

        @Override
        public ViewGroup getConsumptionButtonContainer() {
            return mConsumptionButtonContainer;
        }
    }
}
