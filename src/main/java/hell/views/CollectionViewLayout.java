package hell.views;

import android.graphics.Rect;

import java.util.List;

/**
 * Places the items (and optional decorations) of a {@link CollectionView}: it computes every
 * item's frame in content coordinates and answers which frames lie in a visible rectangle.
 */
public interface CollectionViewLayout {

    enum ScrollDirection {
        VERTICAL,
        HORIZONTAL
    }

    /** Given to the layout so it can register the factories of its decoration views. */
    interface DecoratorFactoriesRegistrant {
        void registerDecoratorFactory(int decoratorFactoryId, CollectionDecoratorViewFactory factory);
    }

    void setCollectionView(CollectionView collectionView, DecoratorFactoriesRegistrant decoratorFactoriesRegistrant);

    CollectionView getCollectionView();

    ScrollDirection getScrollDirection();

    /** Computes all frames from the adapter; returns the content size, or null without view/adapter. */
    Size prepareLayout();

    /** Called when the view's size changed; true when the frames must be computed again. */
    boolean onCollectionViewSizeChanged();

    List<CollectionView.LayoutParams> getLayoutParamsForVisibleRect(Rect visibleRect);

    CollectionView.ItemLayoutParams getLayoutParamsForItemPath(ItemPath itemPath);

    /** The frame of a scrolling background for the visible rectangle, or null for none. */
    Rect getBackgroundFrameForVisibleRect(Rect visibleRect);

    boolean supportsScrollableBackground();
}
