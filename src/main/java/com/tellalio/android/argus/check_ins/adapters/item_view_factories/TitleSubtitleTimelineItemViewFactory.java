/*
 * Builds a timeline item with a title and a subtitle and serves as the parent of the drink and
 * background-image factories. setupViewHolder runs the base setup, stores the two text views in
 * the holder, gives each a margin of half the hexagon corner radius, and calls
 * ViewUtils.adjustTextSize on both. Subclasses call this setup first and then add their own views,
 * so the title and subtitle fields are set before they run.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

/**
 * Creates a collection item view with title and subtitle
 */

public class TitleSubtitleTimelineItemViewFactory extends BaseTimelineItemViewFactory {

    protected int mDefaultTextVerticalMargin;


    public TitleSubtitleTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        super(hexagonDimension);
        // Integer half of the corner radius; a radius of 9 gives 4.
        mDefaultTextVerticalMargin = hexagonDimension.getHexagonCornersRadius() / 2;
    }

    @Override
    protected BasicTimelineItemViewHolder newViewHolder() {
        return new TitleSubtitleTimelineItemViewHolder();
    }

    @Override
    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
        super.setupViewHolder(viewHolder, itemView);

        // The cast assumes newViewHolder returned this holder type or a subclass of it, as the
        // subclasses here do.
        TitleSubtitleTimelineItemViewHolder titleSubtitleTimelineItemViewHolder = (TitleSubtitleTimelineItemViewHolder)
                viewHolder;

        TextView titleTextView = itemView.findViewById(R.id.text_view_title);
        TextView subtitleTextView = itemView.findViewById(R.id.text_view_subtitle);

        titleSubtitleTimelineItemViewHolder.setTitleTextView(titleTextView);
        titleSubtitleTimelineItemViewHolder.setSubtitleTextView(subtitleTextView);

        // Both text views get the same margin in the first and third margin arguments, with 0 in
        // the others.
        ViewUtils.setMarginToView(titleTextView, mDefaultTextVerticalMargin, 0,
                mDefaultTextVerticalMargin, 0);
        ViewUtils.setMarginToView(subtitleTextView, mDefaultTextVerticalMargin, 0,
                mDefaultTextVerticalMargin, 0);

        // The margins are applied before the text sizes are adjusted.
        ViewUtils.adjustTextSize(titleTextView);
        ViewUtils.adjustTextSize(subtitleTextView);
    }

    @Override
    public int getId() {
        return R.id.title_subtitle_hexagon_view_factory;
    }

    @Override
    protected int getItemViewLayoutResourceId() {
        return R.layout.collection_item_view_title_and_subtitle;
    }

    /**
     * Implements the adapter's title/subtitle interface so the adapter reads the text views
     * through getters; subclasses extend it with more views.
     */
    protected static class TitleSubtitleTimelineItemViewHolder extends BasicTimelineItemViewHolder
            implements BaseTimelineCollectionAdapter.TitleSubtitleTimelineItemViewHolder {

        private TextView mTitleTextView;
        private TextView mSubtitleTextView;

        public void setTitleTextView(TextView titleTextView) {
            mTitleTextView = titleTextView;
        }

        public void setSubtitleTextView(TextView subtitleTextView) {
            mSubtitleTextView = subtitleTextView;
        }

        @Override
        public TextView getTitleTextView() {
            return mTitleTextView;
        }

        @Override
        public TextView getSubtitleTextView() {
            return mSubtitleTextView;
        }
    }
}
