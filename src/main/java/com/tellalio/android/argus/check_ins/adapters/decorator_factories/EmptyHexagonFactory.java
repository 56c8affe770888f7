/*
 * Makes placeholder hexagon views for a CollectionView. The constructor builds one HexagonDrawable
 * with a transparent fill, the given foreground color and the corner radius from HexagonDimension,
 * and each created view gets that same Drawable instance as its background.
 */
package com.tellalio.android.argus.check_ins.adapters.decorator_factories;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.drawable.HexagonDrawable;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

import hell.views.CollectionDecoratorViewFactory;
import hell.views.CollectionView;

/**
 * Creates an empty hexagon item view using foreground color.
 */

public class EmptyHexagonFactory implements CollectionDecoratorViewFactory {

    private final Drawable mHexagonDrawable;

    public EmptyHexagonFactory(HexagonDimension hexagonDimension, int foregroundColor) {
        HexagonDrawable hexagonDrawable = new HexagonDrawable();
        hexagonDrawable.setBackgroundColor(Color.TRANSPARENT);
        hexagonDrawable.setForegroundColor(foregroundColor);
        hexagonDrawable.setCornersRadius(hexagonDimension.getHexagonCornersRadius());
        mHexagonDrawable = hexagonDrawable;
    }

    @Override
    public View createCollectionDecoratorView(CollectionView collection) {
        LayoutInflater inflater = (LayoutInflater)collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means no parent-supplied layout params are attached to the
        // returned view.
        View emptyHexagonView = inflater.inflate(R.layout.collection_item_view_dummy_hexagon, null, false);
        emptyHexagonView.setBackground(mHexagonDrawable);
        // The placeholder is neither clickable nor enabled, so it does not react to touches.
        emptyHexagonView.setClickable(false);
        emptyHexagonView.setEnabled(false);
        return emptyHexagonView;
    }
}
