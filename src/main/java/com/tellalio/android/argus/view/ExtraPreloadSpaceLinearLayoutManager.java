package com.tellalio.android.argus.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that lays out one extra screen of items beyond the visible
 * area, so rows just off screen are ready before they scroll in.
 */
public class ExtraPreloadSpaceLinearLayoutManager extends LinearLayoutManager {

    private static final int DEFAULT_EXTRA_SPACE_PX = 600;

    public ExtraPreloadSpaceLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        int height = getHeight();
        return height > 0 ? height : DEFAULT_EXTRA_SPACE_PX;
    }
}
