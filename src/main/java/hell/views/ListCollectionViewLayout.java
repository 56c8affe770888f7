/*
 * Lays out a collection view's items as a single vertical list, section after section.
 * prepareLayout asks the delegate for each item's size and stacks the items downward at full
 * content width inside the view's padding. It caches each frame twice: by section and item for
 * direct lookup, and in a spatial tree for queries by visible rectangle. setCollectionView must
 * come before prepareLayout, and prepareLayout must build the tree before
 * getLayoutParamsForVisibleRect is called. The view is held only weakly.
 */
package hell.views;

import android.graphics.Rect;

import hell.collections.Rectangle;
import hell.collections.RectangleObjectHolder;
import hell.collections.SpatialTree;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListCollectionViewLayout implements CollectionViewLayout {

    /**
     * Supplies each item's size. In this layout only the height changes the frame; the width is
     * replaced by the content width.
     */
    public interface ListCollectionViewLayoutDelegate {
        Size getSizeForItemPath ( CollectionView collectionView, ListCollectionViewLayout collectionViewLayout, ItemPath itemPath );
    }

    /**
     * Returns the same Size for every item path, giving a list of equal-height rows.
     */
    private static final class ListCollectionViewLayoutBasicDelegate implements ListCollectionViewLayoutDelegate {

        private Size mSize;

        public ListCollectionViewLayoutBasicDelegate ( int width, int height )
        {
            mSize = new Size ( width, height );
        }

        @Override public Size getSizeForItemPath ( CollectionView collectionView, ListCollectionViewLayout collectionViewLayout, ItemPath itemPath )
        {
            return mSize;
        }
    }

    /**
     * A weak reference keeps the layout from holding the view alive. getCollectionView returns
     * null once the reference is unset or cleared.
     */
    private WeakReference< CollectionView > mWeakCollectionView;
    private Rect                            mPadding = new Rect();
    private ListCollectionViewLayoutDelegate        mDelegate;

    /**
     * The outer index is the section and the inner index is the item, matching ItemPath.
     * prepareLayout rebuilds it on each call.
     */
    private ArrayList< ArrayList< RectangleObjectHolder< CollectionView.ItemLayoutParams > > > mCachedParamsList;
    private SpatialTree< CollectionView.ItemLayoutParams >                                     mCachedParamsTree;
    private Size                                                                               mSize;
    /**
     * The content width (view width minus left and right padding), refreshed by
     * onCollectionViewSizeChanged.
     */
    private int                                                                                mMaxWidth;
    private int                                                                                mMaxHeight;
    private int                                                                                mOverallItemsCount;

    /**
     * Passed to the spatial tree as its per-level item count and also used to work out the tree's
     * depth.
     */
    private static final int ITEMS_PER_LEVEL = 20;

    public ListCollectionViewLayout ( int width, int height)
    {
        this ( new ListCollectionViewLayoutBasicDelegate (width, height) );
    }

    public ListCollectionViewLayout ( ListCollectionViewLayoutDelegate delegate )
    {
        mDelegate = delegate;
        mCachedParamsList = new ArrayList< ArrayList< RectangleObjectHolder< CollectionView.ItemLayoutParams > > > ( );
    }

    @Override public void setCollectionView ( CollectionView collectionView, CollectionViewLayout.DecoratorFactoriesRegistrant decoratorFactoriesRegistrant )
    {
        mWeakCollectionView = new WeakReference<> ( collectionView );

        // Simple layout does not have any layout decorations
    }

    @Override public CollectionView getCollectionView ( )
    {
        return mWeakCollectionView != null ? mWeakCollectionView.get ( ) : null;
    }

    @Override public CollectionViewLayout.ScrollDirection getScrollDirection ( )
    {
        return CollectionViewLayout.ScrollDirection.VERTICAL;
    }

    @Override public Size prepareLayout ( )
    {
        // Both caches are emptied first, so an early null return leaves no stale frames behind.
        mCachedParamsList.clear ( );
        if ( mCachedParamsTree != null )
        {
            mCachedParamsTree.clear ( );
            mCachedParamsTree = null;
        }

        final CollectionView collectionView = getCollectionView ( );
        if ( collectionView == null )
            return null;

        final CollectionAdapter adapter = collectionView.getAdapter ( );
        if ( adapter == null ) return null;

        // Padding and content size must be current before any frame is computed, because every
        // frame is built from them.
        onCollectionViewSizeChanged ( );

        final int sections = adapter.getSectionsCount ( );

        int offsetY = 0;
        int offsetX = 0;
        int overallItems = 0;

        for ( int section = 0; section < sections; section++ )
        {
            final int items = adapter.getItemsCount ( section );
            overallItems += items;

            final ArrayList< RectangleObjectHolder< CollectionView.ItemLayoutParams > > itemsLayoutParams = new ArrayList<> ( items );

            for ( int item = 0; item < items; item++ )
            {
                ItemPath itemPath = new ItemPath ( section, item );

                Size itemSize = mDelegate.getSizeForItemPath ( collectionView, this, itemPath );

                Rect frame = new Rect ( );

                if ( getScrollDirection ( ) == ScrollDirection.VERTICAL )
                {
                    // getScrollDirection always returns VERTICAL, so this branch is the one taken.
                    // Example: padding left 16 and top 8, width 300, heights 50: item 0 is
                    // (16,8,316,58) and item 1 is (16,58,316,108).
                    frame.left = mPadding.left;
                    frame.top = mPadding.top + offsetY;
                    frame.right = mPadding.left + mMaxWidth;
                    frame.bottom = mPadding.top + offsetY + itemSize.getHeight ( );
                } else
                {
                    frame.left = mPadding.left;
                    frame.top = mPadding.top + offsetY;
                    frame.right = mPadding.left + mMaxWidth;
                    frame.bottom = mPadding.top + offsetY + itemSize.getHeight ( );
                }
                CollectionView.ItemLayoutParams itemLayoutParams = new CollectionView.ItemLayoutParams ( frame, itemPath );
                RectangleObjectHolder< CollectionView.ItemLayoutParams > itemRectangle =
                        new RectangleObjectHolder<> ( new Rectangle ( frame.left, frame.top, frame.right,
                                frame.bottom ), itemLayoutParams );
                // offsetY runs on across sections, so each new section continues directly below
                // the last one. offsetX feeds only the horizontal frame size.
                offsetY += itemSize.getHeight ( );
                offsetX += itemSize.getWidth ( );
                // Items are added in order, so inserting at index item is the same as appending.
                itemsLayoutParams.add ( item, itemRectangle );
            }
            mCachedParamsList.add ( section, itemsLayoutParams );
        }
        Size frameSize;
        // The returned size holds content only. The padding is added back when the tree bounds are
        // built.
        if ( getScrollDirection ( ) == ScrollDirection.VERTICAL )
            frameSize = new Size ( mMaxWidth, offsetY );
        else
            frameSize = new Size ( offsetX, mMaxHeight );

        mSize = frameSize;
        mOverallItemsCount = overallItems;

        createCachedParamsTree ( );

        return frameSize;
    }

    @Override public boolean onCollectionViewSizeChanged ( )
    {
        final CollectionView collectionView = getCollectionView ( );
        if ( collectionView == null )
            return false;
        mPadding.left = collectionView.getPaddingLeft ( );
        mPadding.top = collectionView.getPaddingTop ( );
        mPadding.right = collectionView.getPaddingRight ( );
        mPadding.bottom = collectionView.getPaddingBottom ( );
        // The old values are kept so the method can report whether the relevant dimension changed.
        int maxWidth = mMaxWidth;
        int maxHeight = mMaxHeight;
        mMaxWidth = collectionView.getWidth ( ) - mPadding.left - mPadding.right;
        mMaxHeight = collectionView.getHeight ( ) - mPadding.top - mPadding.bottom;
        ScrollDirection scrollDirection = getScrollDirection ( );
        // Returns true only when the dimension across the scroll direction changed (the width for
        // vertical). That is the dimension the frames depend on.
        return scrollDirection == ScrollDirection.HORIZONTAL && mMaxHeight != maxHeight ||
               scrollDirection == ScrollDirection.VERTICAL && mMaxWidth != maxWidth;
    }

    private void createCachedParamsTree ( )
    {
        if ( mCachedParamsTree != null )
            mCachedParamsTree.clear ( );
        SpatialTree.SpacePartitioner spacePartition;
        if ( getScrollDirection ( ) == ScrollDirection.VERTICAL )
            spacePartition = new SpatialTree.QuadTreeByYSpacePartitioner ( );
        else
            spacePartition = new SpatialTree.QuadTreeByXSpacePartitioner ( );

        // Frames are offset by the padding, so the tree bounds must include it to contain every
        // frame.
        Rectangle frame = new Rectangle ( 0, 0, mPadding.left + mPadding.right + mSize.getWidth ( ),
                mPadding.top + mPadding.bottom + mSize.getHeight ( ) );
        // The depth is the number of splits needed to bring the item count down to
        // ITEMS_PER_LEVEL. Example: 200 items gives a ratio of 10; with a split length of 2 that
        // is ceil(3.32) = 4.
        int maxDepth = (int) Math.ceil ( Math.log ( mOverallItemsCount / (double) ITEMS_PER_LEVEL ) / Math.log (
                spacePartition.splitLength ( ) ) );

        mCachedParamsTree = new SpatialTree< CollectionView.ItemLayoutParams > ( frame, ITEMS_PER_LEVEL,
                maxDepth, spacePartition );
        for ( ArrayList< RectangleObjectHolder< CollectionView.ItemLayoutParams > > itemsBySection : mCachedParamsList )
        {
            for ( RectangleObjectHolder< CollectionView.ItemLayoutParams > item : itemsBySection )
            {
                mCachedParamsTree.add ( item );
            }
        }
    }

    @Override public List< CollectionView.LayoutParams > getLayoutParamsForVisibleRect ( Rect visibleRect )
    {
        List< CollectionView.LayoutParams > result = new LinkedList<> ( );
        // Requires a tree built by a prepareLayout that found both a view and an adapter.
        List< RectangleObjectHolder< CollectionView.ItemLayoutParams > > itemsParams = mCachedParamsTree.getObjectsInRect ( new Rectangle (
                visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom ) );
        for ( RectangleObjectHolder< CollectionView.ItemLayoutParams > item : itemsParams )
        {
            result.add ( item.getObject ( ) );
        }
        return result;
    }

    @Override public CollectionView.ItemLayoutParams getLayoutParamsForItemPath ( ItemPath itemPath )
    {
        // Returns null for a null path or for a section or item beyond the cached range.
        if ( itemPath != null && itemPath.getSection ( ) < mCachedParamsList.size ( ) )
        {
            ArrayList< RectangleObjectHolder< CollectionView.ItemLayoutParams > > itemsInSection = mCachedParamsList.get ( itemPath.getSection ( ) );
            if ( itemPath.getItem ( ) < itemsInSection.size ( ) )
            {
                RectangleObjectHolder< CollectionView.ItemLayoutParams > holder = itemsInSection.get ( itemPath.getItem ( ) );
                return holder.getObject ( );
            }
        }
        return null;
    }

    @Override public Rect getBackgroundFrameForVisibleRect ( Rect visibleRect )
    {
        // This layout draws no background decoration, which matches supportsScrollableBackground
        // returning false.
        return null;
    }

    @Override public boolean supportsScrollableBackground ( )
    {
        return false;
    }
}
