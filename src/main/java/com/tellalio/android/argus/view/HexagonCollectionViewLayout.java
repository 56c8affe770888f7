/*
 * Lays out an adapter's items as a honeycomb for a CollectionView and answers its queries from one
 * cached pass. setCollectionView keeps the view weakly and registers the empty-hexagon factory
 * under a fixed id. prepareLayout then places every item, and optionally the empty decorations,
 * through frameOfPlace. It stores item params per section for lookups by path and puts every frame
 * into a spatial tree for lookups by visible rect. Both lookups read only what the last
 * prepareLayout built, so they return nothing until it has run with a view and an adapter.
 * onCollectionViewSizeChanged tells the view when that pass has to run again.
 */
package com.tellalio.android.argus.view;

import android.graphics.Rect;

import com.tellalio.android.argus.check_ins.adapters.HexagonDimension;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import hell.collections.Rectangle;
import hell.collections.RectangleObjectHolder;
import hell.collections.SpatialTree;
import hell.views.CollectionDecoratorViewFactory;
import hell.views.CollectionView;
import hell.views.CollectionViewLayout;
import hell.views.ItemPath;
import hell.views.Size;

/**
 * A vertical honeycomb: rows of three hexagons alternate with rows of two set half a step in,
 * each row overlapping the one above by a quarter of a hexagon's height. Items of all sections
 * follow each other in reading order. With fillWithEmptyHexagons, the free places of the last
 * row, and of further rows down to the bottom of the view, get empty hexagon decorations from the
 * given factory, so the comb always looks complete.
 */
public class HexagonCollectionViewLayout implements CollectionViewLayout {

    /**
     * Id under which setCollectionView registers the factory; the decoration params in
     * prepareLayout name the same id, so the two must stay equal.
     */
    private static final int EMPTY_HEXAGON_DECORATOR_ID = 1;
    /**
     * Object count a tree node holds before it splits; it also sets the tree depth in
     * prepareLayout.
     */
    private static final int ITEMS_PER_LEVEL = 20;
    private static final int FULL_ROW = 3;
    private static final int SHORT_ROW = 2;

    private final boolean fillWithEmptyHexagons;
    private final HexagonDimension hexagonDimension;
    private final CollectionDecoratorViewFactory emptyHexagonFactory;

    /**
     * Held weakly, so the layout does not keep the view alive; getCollectionView returns null once
     * the view is gone.
     */
    private WeakReference<CollectionView> weakCollectionView;
    /**
     * One list per adapter section, indexed by item, rebuilt by each prepareLayout; empty
     * decorations are not in it.
     */
    private final List<List<CollectionView.ItemLayoutParams>> itemParams = new ArrayList<>();
    private SpatialTree<CollectionView.LayoutParams> tree;
    private Size size;
    /**
     * Width seen by the last onCollectionViewSizeChanged; it starts at 0, so the first call with a
     * non-zero width reports a change.
     */
    private int lastWidth;

    public HexagonCollectionViewLayout(boolean fillWithEmptyHexagons, HexagonDimension hexagonDimension,
                                       CollectionDecoratorViewFactory emptyHexagonFactory) {
        this.fillWithEmptyHexagons = fillWithEmptyHexagons;
        this.hexagonDimension = hexagonDimension;
        this.emptyHexagonFactory = emptyHexagonFactory;
    }

    @Override
    public void setCollectionView(CollectionView collectionView, DecoratorFactoriesRegistrant registrant) {
        weakCollectionView = new WeakReference<>(collectionView);
        if (emptyHexagonFactory != null) {
            registrant.registerDecoratorFactory(EMPTY_HEXAGON_DECORATOR_ID, emptyHexagonFactory);
        }
    }

    @Override
    public CollectionView getCollectionView() {
        return weakCollectionView != null ? weakCollectionView.get() : null;
    }

    @Override
    public ScrollDirection getScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    /** The frame of the n-th place of the comb (0-based, reading order), relative to the content. */
    private Rect frameOfPlace(int place, int left, int top) {
        int width = hexagonDimension.getHexagonSize().getWidth();
        int height = hexagonDimension.getHexagonSize().getHeight();
        int margin = hexagonDimension.getItemMargin();
        // Places come in groups of five: a row of three, then a row of two. For example, place 8
        // gives pair 1 and inPair 3, so row 3 and column 0, shifted right by half a step.
        int pair = place / (FULL_ROW + SHORT_ROW);
        int inPair = place % (FULL_ROW + SHORT_ROW);
        int row = pair * 2 + (inPair < FULL_ROW ? 0 : 1);
        int column = inPair < FULL_ROW ? inPair : inPair - FULL_ROW;
        // Rows overlap by a quarter of a hexagon. With height 100 and margin 10 the step is 85, so
        // row 3 starts 255 below top.
        int rowStep = height * 3 / 4 + margin;
        int x = left + margin + column * (width + margin) + (inPair < FULL_ROW ? 0 : (width + margin) / 2);
        int y = top + row * rowStep;
        return new Rect(x, y, x + width, y + height);
    }

    @Override
    public Size prepareLayout() {
        // Old params and tree are dropped first, so a pass that returns null early also leaves
        // both lookups empty.
        itemParams.clear();
        tree = null;
        CollectionView collectionView = getCollectionView();
        if (collectionView == null || collectionView.getAdapter() == null) {
            return null;
        }
        int left = collectionView.getPaddingLeft();
        int top = collectionView.getPaddingTop();
        List<RectangleObjectHolder<CollectionView.LayoutParams>> holders = new ArrayList<>();

        int place = 0;
        int sections = collectionView.getAdapter().getSectionsCount();
        for (int section = 0; section < sections; section++) {
            int items = collectionView.getAdapter().getItemsCount(section);
            List<CollectionView.ItemLayoutParams> sectionParams = new ArrayList<>(items);
            for (int item = 0; item < items; item++) {
                // place runs on across sections, so a new section continues the comb where the
                // previous one ended instead of starting a new row.
                Rect frame = frameOfPlace(place++, left, top);
                CollectionView.ItemLayoutParams params = new CollectionView.ItemLayoutParams(frame, new ItemPath(section, item));
                sectionParams.add(params);
                holders.add(new RectangleObjectHolder<CollectionView.LayoutParams>(toRectangle(frame), params));
            }
            itemParams.add(sectionParams);
        }

        // With no items the content height starts at zero (bottom equals top).
        int bottom = place > 0 ? frameOfPlace(place - 1, left, top).bottom : top;
        if (fillWithEmptyHexagons && emptyHexagonFactory != null) {
            int viewBottom = collectionView.getHeight() - collectionView.getPaddingBottom();
            // Completes the last row pair, then adds places while they still start above the
            // bottom of the view.
            while (place % (FULL_ROW + SHORT_ROW) != 0 || frameOfPlace(place, left, top).top < viewBottom) {
                // For example, with 7 items, places 7, 8 and 9 complete the second row pair. Then
                // further pairs are added while a pair's first place starts above viewBottom, so
                // the comb ends on a full short row.
                Rect frame = frameOfPlace(place++, left, top);
                holders.add(new RectangleObjectHolder<CollectionView.LayoutParams>(toRectangle(frame),
                        new CollectionView.DecoratorLayoutParams(frame, EMPTY_HEXAGON_DECORATOR_ID)));
                bottom = Math.max(bottom, frame.bottom);
            }
        }

        int width = collectionView.getWidth() - left - collectionView.getPaddingRight();
        // Clamped at zero for a view narrower than its padding or a comb with no places.
        size = new Size(Math.max(width, 0), Math.max(bottom - top, 0));

        // The tree covers the content plus all padding, because frames are offset by the left and
        // top padding.
        Rectangle treeFrame = new Rectangle(0, 0, left + size.getWidth() + collectionView.getPaddingRight(),
                top + size.getHeight() + collectionView.getPaddingBottom());
        SpatialTree.SpacePartitioner partitioner = new SpatialTree.QuadTreeByYSpacePartitioner();
        // Up to 20 holders stay in one node. Otherwise depth is the ceiling of the log of
        // holders/20 to the base splitLength; for example, 100 holders with a split length of 4
        // give ceil(log4 5) = 2.
        int maxDepth = holders.size() <= ITEMS_PER_LEVEL ? 0
                : (int) Math.ceil(Math.log(holders.size() / (double) ITEMS_PER_LEVEL) / Math.log(partitioner.splitLength()));
        tree = new SpatialTree<>(treeFrame, ITEMS_PER_LEVEL, maxDepth, partitioner);
        for (RectangleObjectHolder<CollectionView.LayoutParams> holder : holders) {
            tree.add(holder);
        }
        return size;
    }

    private static Rectangle toRectangle(Rect frame) {
        return new Rectangle(frame.left, frame.top, frame.right, frame.bottom);
    }

    @Override
    public boolean onCollectionViewSizeChanged() {
        CollectionView collectionView = getCollectionView();
        if (collectionView == null) {
            return false;
        }
        int width = collectionView.getWidth();
        boolean changed = width != lastWidth;
        lastWidth = width;
        // Empty hexagons depend on the height too.
        return changed || fillWithEmptyHexagons;
    }

    @Override
    public List<CollectionView.LayoutParams> getLayoutParamsForVisibleRect(Rect visibleRect) {
        List<CollectionView.LayoutParams> result = new ArrayList<>();
        if (tree == null) {
            return result;
        }
        // Items and empty decorations come back mixed, each as the params it was stored with.
        for (RectangleObjectHolder<CollectionView.LayoutParams> holder : tree.getObjectsInRect(toRectangle(visibleRect))) {
            result.add(holder.getObject());
        }
        return result;
    }

    @Override
    public CollectionView.ItemLayoutParams getLayoutParamsForItemPath(ItemPath itemPath) {
        // Returns null for a null path or any section or item outside what the last prepareLayout
        // built.
        if (itemPath == null || itemPath.getSection() < 0 || itemPath.getSection() >= itemParams.size()) {
            return null;
        }
        List<CollectionView.ItemLayoutParams> section = itemParams.get(itemPath.getSection());
        if (itemPath.getItem() < 0 || itemPath.getItem() >= section.size()) {
            return null;
        }
        return section.get(itemPath.getItem());
    }

    @Override
    public Rect getBackgroundFrameForVisibleRect(Rect visibleRect) {
        // No background is drawn for this layout.
        return null;
    }

    @Override
    public boolean supportsScrollableBackground() {
        return false;
    }
}
