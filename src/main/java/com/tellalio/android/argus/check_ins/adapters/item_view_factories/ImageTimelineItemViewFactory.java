/*
 * Builds a timeline item whose background is an image. newViewHolder returns a holder that also
 * keeps an ImageView; setupViewHolder runs the base setup and then stores the view with id
 * image_view, which the adapter reads through
 * BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.view.View;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

/**
 * Creates basic collection item view with image background
 */

public class ImageTimelineItemViewFactory extends BaseTimelineItemViewFactory {


    public ImageTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        super(hexagonDimension);
    }

    @Override
    protected BasicTimelineItemViewHolder newViewHolder() {
        return new ImageTimelineItemViewHolder();
    }

    @Override
    public int getId() {
        return R.id.image_hexagon_view_factory;
    }

    @Override
    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
        super.setupViewHolder(viewHolder, itemView);

        // The cast relies on the holder having been made by this factory's newViewHolder.
        ImageTimelineItemViewHolder imageViewHolder = (ImageTimelineItemViewHolder)viewHolder;
        // If the layout has no image_view, findViewById returns null and the holder keeps null.
        ImageView imageView = itemView.findViewById(R.id.image_view);
        imageViewHolder.setImageView(imageView);
    }

    @Override
    protected int getItemViewLayoutResourceId() {
        return R.layout.collection_item_view_image;
    }

    /**
     * Adds only the ImageView on top of the basic holder; no text views are kept.
     */
    protected static class ImageTimelineItemViewHolder extends BasicTimelineItemViewHolder
            implements BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder {
        private ImageView mImageView;

        public void setImageView(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public ImageView getImageView() {
            return mImageView;
        }

    }

}
