/*
 * Builds a timeline item with a background image and multiline text. setupViewHolder runs the base
 * setup, stores the image and text views in the holder, adds margins to the text from half the
 * hexagon corner radius, and sizes the text so three lines fit in part of the view's measured
 * height. The adapter reads both views through the image and multiline holder interfaces of
 * BaseTimelineCollectionAdapter.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

/**
 * Creates a collection item view with text and image.
 */

public class MultilineTextTimelineItemViewFactory extends BaseTimelineItemViewFactory {

    protected int mDefaultTextVerticalMargin;


    public MultilineTextTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        super(hexagonDimension);
        // Integer division; a corner radius of 15 gives a margin of 7.
        mDefaultTextVerticalMargin = hexagonDimension.getHexagonCornersRadius() / 2;
    }

    @Override
    public int getId() {
        return R.id.text_with_background_icon_hexagon_view_factory;
    }

    @Override
    protected BasicTimelineItemViewHolder newViewHolder() {
        return new MultilineTextImageTimelineItemViewHolder();
    }

    @Override
    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
        super.setupViewHolder(viewHolder, itemView);

        MultilineTextImageTimelineItemViewHolder multilineViewHolder = (MultilineTextImageTimelineItemViewHolder)
                viewHolder;

        ImageView imageView = itemView.findViewById(R.id.image_view);
        TextView multilineTextView = itemView.findViewById(R.id.text_view_multiline);

        multilineViewHolder.setImageView(imageView);
        multilineViewHolder.setMultilineTextView(multilineTextView);
        // The margin goes into the first and third margin arguments, with 0 in the other two.
        ViewUtils.setMarginToView(multilineTextView, mDefaultTextVerticalMargin, 0,
                mDefaultTextVerticalMargin, 0);
        // Splits 80% of the measured height across three lines, truncated to int; a height of 90
        // px gives 90 * 0.8 / 3 = 24 px. This depends on the text view already being measured; a
        // measured height of 0 gives a size of 0.
        int textSize = (int) (multilineTextView.getMeasuredHeight() * 0.8f / 3);
        // Kept at 3 so it matches the divisor used for the text size.
        multilineTextView.setMaxLines(3);
        multilineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected int getItemViewLayoutResourceId() {
        return R.layout.collection_item_view_text_and_background_icon;
    }

    /**
     * Implements two adapter interfaces so a single holder can provide both the image and the
     * multiline text view.
     */
    protected static class MultilineTextImageTimelineItemViewHolder extends BasicTimelineItemViewHolder
            implements BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder,
            BaseTimelineCollectionAdapter.MultilineTextTimelineItemViewHolder {

        private TextView mMultilineTextView;
        private ImageView mImageView;

        public void setMultilineTextView(TextView multilineTextView) {
            mMultilineTextView = multilineTextView;
        }

        public void setImageView(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public TextView getMultilineTextView() {
            return mMultilineTextView;
        }

        @Override
        public ImageView getImageView() {
            return mImageView;
        }
    }
}
