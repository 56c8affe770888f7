/*
 * Subclasses supply the data through getTimelineObject, and the collection view then uses two
 * calls per tile: getItemViewFactoryId picks the registered factory that builds the view, and
 * fillView paints the view and copies its texts and image in.
 * buildAndRegisterItemViewFactoriesIntoCollectionView has to run first, because it both registers
 * the factories and stores the tile color that fillView reads. The nested holder interfaces
 * describe what a factory may keep in a view's tag. One holder may implement several of them, and
 * fillView fills each one it finds.
 */
package com.tellalio.android.argus.check_ins.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.check_ins.CheckInsFragmentsLoader;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.DrinkTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.DummyTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.ImageTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.MultilineTextTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.TitleSubtitleBackgroundImageTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.TitleSubtitleTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.timeline.CheckInTimelineObject;
import com.tellalio.android.argus.drawable.HexagonDrawable;

import hell.views.CollectionAdapter;
import hell.views.CollectionView;
import hell.views.ItemPath;

/**
 * Adapter of the timeline collection: each {@link TimelineObject} becomes a hexagon tile drawn by
 * the item view factory it names, and the tile's holder is filled with its texts and image.
 */
public abstract class BaseTimelineCollectionAdapter extends CollectionAdapter {

    /** The root of a tile. */
    public interface BasicTimelineItemViewHolder {
        View getItemView();
    }

    /**
     * fillView skips either text view when it is null, so a layout may leave one out.
     */
    public interface TitleSubtitleTimelineItemViewHolder {
        TextView getTitleTextView();

        TextView getSubtitleTextView();
    }

    /**
     * fillView loads the object's image URL into this view, or clears the view when there is no
     * URL.
     */
    public interface ImageTimelineItemViewHolder {
        ImageView getImageView();
    }

    /**
     * fillView puts the subtitle here, or the title when the subtitle is null.
     */
    public interface MultilineTextTimelineItemViewHolder {
        TextView getMultilineTextView();
    }

    /**
     * fillView in this class never touches these views.
     */
    public interface DrinkTimelineItemViewHolder {
        ImageButton getConsumptionButton();

        ViewGroup getConsumptionButtonContainer();
    }

    /**
     * This class only stores the loader and hands it back through the getter.
     */
    private CheckInsFragmentsLoader mCheckInsFragmentsLoader;
    /**
     * Set when the factories are registered. A value of 0, which is also fully transparent black,
     * makes fillView leave each view's background as it is.
     */
    private int mTileBackgroundColor;

    /**
     * Nothing in this class calls this check.
     */
    public abstract boolean isDataValid();

    /**
     * Both getItemViewFactoryId and fillView read their item from here. A null result or one that
     * is not a CheckInTimelineObject falls back to the dummy tile and gets only its background.
     */
    public abstract TimelineObject getTimelineObject(ItemPath itemPath);

    public void setCheckInsFragmentsLoader(CheckInsFragmentsLoader checkInsFragmentsLoader) {
        mCheckInsFragmentsLoader = checkInsFragmentsLoader;
    }

    public CheckInsFragmentsLoader getCheckInsFragmentsLoader() {
        return mCheckInsFragmentsLoader;
    }

    /**
     * Registers the factories of every kind of tile, drawn on the background color.
     */
    public void buildAndRegisterItemViewFactoriesIntoCollectionView(CollectionView collectionView, HexagonDimension hexagonDimension,
                                                                    int tileBackgroundColor) {
        // Stored before the factories are registered, because fillView reads it for every tile.
        mTileBackgroundColor = tileBackgroundColor;
        // Every factory gets the same hexagon dimension, so all kinds of tile share one size.
        collectionView.registerItemViewFactory(new TitleSubtitleTimelineItemViewFactory(hexagonDimension));
        collectionView.registerItemViewFactory(new TitleSubtitleBackgroundImageTimelineItemViewFactory(hexagonDimension));
        collectionView.registerItemViewFactory(new ImageTimelineItemViewFactory(hexagonDimension));
        collectionView.registerItemViewFactory(new MultilineTextTimelineItemViewFactory(hexagonDimension));
        collectionView.registerItemViewFactory(new DrinkTimelineItemViewFactory(hexagonDimension));
        collectionView.registerItemViewFactory(new DummyTimelineItemViewFactory(hexagonDimension));
    }

    @Override
    public int getItemViewFactoryId(CollectionView collectionView, ItemPath itemPath) {
        // A null object fails the instanceof check as well, so it gets the dummy factory id too.
        TimelineObject timelineObject = getTimelineObject(itemPath);
        if (timelineObject instanceof CheckInTimelineObject) {
            return ((CheckInTimelineObject) timelineObject).getViewFactoryId();
        }
        return R.id.dummy_hexagon_view_factory;
    }

    @Override
    public void fillView(CollectionView collectionView, View view, ItemPath itemPath) {
        // The tag is the holder the factory stored when it built the view.
        Object holder = view.getTag();
        TimelineObject timelineObject = getTimelineObject(itemPath);
        // fillView builds a new drawable on every fill. Background and foreground take the same
        // color, so the hexagon is one solid color.
        if (mTileBackgroundColor != 0) {
            HexagonDrawable background = new HexagonDrawable();
            background.setBackgroundColor(mTileBackgroundColor);
            background.setForegroundColor(mTileBackgroundColor);
            view.setBackground(background);
        }
        // The background is painted before this return, so tiles without a check-in still get the
        // tile color.
        if (!(timelineObject instanceof CheckInTimelineObject)) {
            return;
        }
        CheckInTimelineObject object = (CheckInTimelineObject) timelineObject;
        // These checks are separate ifs rather than else-ifs, so a holder that implements several
        // interfaces has each of its parts filled.
        if (holder instanceof TitleSubtitleTimelineItemViewHolder) {
            TitleSubtitleTimelineItemViewHolder textHolder = (TitleSubtitleTimelineItemViewHolder) holder;
            if (textHolder.getTitleTextView() != null) textHolder.getTitleTextView().setText(object.getTitle());
            if (textHolder.getSubtitleTextView() != null) textHolder.getSubtitleTextView().setText(object.getSubtitle());
        }
        if (holder instanceof MultilineTextTimelineItemViewHolder) {
            TextView textView = ((MultilineTextTimelineItemViewHolder) holder).getMultilineTextView();
            // For a title "Run" with subtitle "5 km" the view shows "5 km"; with a null subtitle
            // it shows "Run".
            if (textView != null) textView.setText(object.getSubtitle() != null ? object.getSubtitle() : object.getTitle());
        }
        if (holder instanceof ImageTimelineItemViewHolder) {
            ImageView imageView = ((ImageTimelineItemViewHolder) holder).getImageView();
            if (imageView != null && object.getImageUrl() != null) {
                Picasso.get().load(object.getImageUrl()).fit().centerCrop().into(imageView);
            } else if (imageView != null) {
                Picasso.get().cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }
        }
    }
}
