/*
 * Each subclass names its layout and may override newViewHolder and setupViewHolder to build a
 * holder with more views. createCollectionItemView inflates the layout, fixes it to the hexagon
 * size, measures it and then builds the holder. The holder is created first, then set up against
 * the inflated view, then stored as the tag. An override of setupViewHolder that skips the super
 * call leaves the holder without its root view.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

import hell.views.CollectionItemViewFactory;
import hell.views.CollectionView;

/**
 * Makes the hexagon tiles of the timeline from a layout; the tile's view holder is kept as the
 * view's tag, so the adapter can fill it.
 */
public abstract class BaseTimelineItemViewFactory implements CollectionItemViewFactory {

    /**
     * Every tile this factory makes is sized to this one hexagon.
     */
    protected final HexagonDimension mHexagonDimension;

    public BaseTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        mHexagonDimension = hexagonDimension;
    }

    protected abstract int getItemViewLayoutResourceId();

    protected BasicTimelineItemViewHolder newViewHolder() {
        return new BasicTimelineItemViewHolder();
    }

    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
        viewHolder.setItemView(itemView);
    }

    @Override
    public View createCollectionItemView(CollectionView collectionView) {
        LayoutInflater inflater = (LayoutInflater) collectionView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the XML root's layout parameters are not applied, which is why they are
        // set explicitly on the next line.
        View itemView = inflater.inflate(getItemViewLayoutResourceId(), null, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(mHexagonDimension.getHexagonSize().getWidth(),
                mHexagonDimension.getHexagonSize().getHeight()));
        // Measuring at exactly the hexagon size gives the view its measured size straight away,
        // before any parent lays it out.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(mHexagonDimension.getHexagonSize().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHexagonDimension.getHexagonSize().getHeight(), View.MeasureSpec.EXACTLY));
        BasicTimelineItemViewHolder viewHolder = newViewHolder();
        setupViewHolder(viewHolder, itemView);
        // BaseTimelineCollectionAdapter.fillView reads this tag to decide which parts to fill.
        itemView.setTag(viewHolder);
        return itemView;
    }

    /**
     * Holds the tile's root view; subclasses add the views they fill.
     */
    protected static class BasicTimelineItemViewHolder implements BaseTimelineCollectionAdapter.BasicTimelineItemViewHolder {
        private View mItemView;

        public void setItemView(View itemView) {
            mItemView = itemView;
        }

        @Override
        public View getItemView() {
            return mItemView;
        }
    }
}
