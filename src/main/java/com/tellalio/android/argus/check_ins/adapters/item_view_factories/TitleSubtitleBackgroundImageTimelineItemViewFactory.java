/*
 * Builds a title and subtitle timeline item with a background image. It reuses the title/subtitle
 * setup from its parent, then stores the image_view in its holder and overrides the subtitle text
 * size with 90% of the subtitle's measured height. The adapter can read the image through
 * BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

/**
 * Creates a collection item view with image background.
 */

public class TitleSubtitleBackgroundImageTimelineItemViewFactory extends TitleSubtitleTimelineItemViewFactory {

    public TitleSubtitleBackgroundImageTimelineItemViewFactory(HexagonDimension dimension) {
        super(dimension);
    }

    @Override
    protected BasicTimelineItemViewHolder newViewHolder() {
        return new TitleSubtitleImageTimelineItemViewHolder();
    }

    @Override
    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
        // Must run first: the parent sets the subtitle view into the holder, and its
        // adjustTextSize call would otherwise overwrite the size set below.
        super.setupViewHolder(viewHolder, itemView);

        ImageView imageView = itemView.findViewById(R.id.image_view);
        TitleSubtitleImageTimelineItemViewHolder multilineViewHolder = (TitleSubtitleImageTimelineItemViewHolder) viewHolder;
        multilineViewHolder.setImageView(imageView);
        // Measured height times 0.9, truncated; a 40 px tall subtitle gets a 36 px text size. With
        // an unmeasured view the height is 0 and so is the size.
        int textSize = (int) (multilineViewHolder.getSubtitleTextView().getMeasuredHeight() * 0.90f);
        multilineViewHolder.getSubtitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public int getId() {
        return R.id.title_subtitle_background_icon_hexagon_view_factory;
    }

    @Override
    protected int getItemViewLayoutResourceId() {
        return R.layout.collection_item_view_title_subtitle_and_background_icon;
    }


    public static class TitleSubtitleImageTimelineItemViewHolder extends TitleSubtitleTimelineItemViewHolder
            implements BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder {
        private ImageView mImageView;

        /**
         * Protected, so outside this package only subclasses can create the holder; the factory
         * creates it in newViewHolder.
         */
        protected TitleSubtitleImageTimelineItemViewHolder() {
        }

        public void setImageView(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public ImageView getImageView() {
            return mImageView;
        }
    }

}
