/*
 * Supplies the plain hexagon item layout with the base factory's default holder. Only the id and
 * the layout resource are overridden.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

/**
 * Inflates basic timeline item view layout
 */

public class DummyTimelineItemViewFactory extends BaseTimelineItemViewFactory {

    public DummyTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        super(hexagonDimension);
    }

    @Override
    public int getId() {
        return R.id.dummy_hexagon_view_factory;
    }

    @Override
    protected int getItemViewLayoutResourceId() {
        return R.layout.collection_item_view_dummy_hexagon;
    }
}
