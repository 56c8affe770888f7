/*
 * Shows sectioned items at frames computed by a CollectionViewLayout, and creates views only for
 * the items and decorations in and near the visible area. A data change, a new adapter or a new
 * layout marks the layout and the data dirty and requests a layout pass. onLayout then rebuilds
 * the frames and the content size, applies any scroll position restored from saved state, and
 * calls updateShownViews, which scrolling also calls. That method moves views whose frames left
 * the extended visible area into per-factory pools, and takes views from those pools or from the
 * factories for frames that came in. It fills item views through the adapter and places every view
 * at its frame. Two maps link each layout key and each view to what it shows.
 */
package hell.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import hell.views.save_states.CollectionViewSavedState;

/**
 * A scrolling view of sectioned items whose positions come from a {@link CollectionViewLayout}
 * (a list, a honeycomb, ...). Only the items in and near the visible area have views: views that
 * scroll out are kept per view factory and reused for items that scroll in, and the
 * {@link CollectionAdapter} fills them. Layouts may add decoration views made by their own
 * factories. The first visible item and the offset from it are saved with the view state.
 */
public class CollectionView extends AbsoluteScrollView {

    /** The frame of one item or decoration, in content coordinates. */
    public abstract static class LayoutParams {
        /**
         * Given in content coordinates: placeView lays the view out at exactly this frame, and
         * scrolling shifts it on screen.
         */
        private final Rect frame;

        protected LayoutParams(Rect frame) {
            this.frame = frame;
        }

        public Rect getFrame() {
            return frame;
        }

        /** The key under which the view shown for these parameters is kept. */
        abstract Object getKey();

        abstract int getFactoryId();
    }

    public static class ItemLayoutParams extends LayoutParams {
        private final ItemPath itemPath;

        public ItemLayoutParams(Rect frame, ItemPath itemPath) {
            super(frame);
            this.itemPath = itemPath;
        }

        public ItemPath getItemPath() {
            return itemPath;
        }

        @Override
        Object getKey() {
            return itemPath;
        }

        @Override
        int getFactoryId() {
            return 0;
        }
    }

    public static class DecoratorLayoutParams extends LayoutParams {
        private final int decoratorFactoryId;
        private final String key;

        public DecoratorLayoutParams(Rect frame, int decoratorFactoryId) {
            super(frame);
            this.decoratorFactoryId = decoratorFactoryId;
            // Decorations have no item path, so the key joins the factory id with the frame's four
            // edges. The same factory at the same frame keeps its view across updates, while
            // another frame gets a view of its own.
            this.key = "decorator:" + decoratorFactoryId + ":" + frame.flattenToString();
        }

        public int getDecoratorFactoryId() {
            return decoratorFactoryId;
        }

        @Override
        Object getKey() {
            return key;
        }

        @Override
        int getFactoryId() {
            return decoratorFactoryId;
        }
    }

    /** Views shown, with what they show and the factory that made them. */
    private static final class Shown {
        final View view;
        final boolean decorator;
        final int factoryId;
        /**
         * Stays null for decorations; for items it is set in updateShownViews.
         */
        ItemPath itemPath;

        Shown(View view, boolean decorator, int factoryId) {
            this.view = view;
            this.decorator = decorator;
            this.factoryId = factoryId;
        }
    }

    private final SparseArray<CollectionItemViewFactory> itemViewFactories = new SparseArray<>();
    private final SparseArray<CollectionDecoratorViewFactory> decoratorFactories = new SparseArray<>();
    /**
     * Views taken off the screen wait here, queued by factory id, until a frame that needs the
     * same factory takes them back.
     */
    private final SparseArray<ArrayDeque<View>> recycledItemViews = new SparseArray<>();
    private final SparseArray<ArrayDeque<View>> recycledDecoratorViews = new SparseArray<>();
    /**
     * The views on screen, keyed by layout key (an item path or a decoration key); shownByView
     * holds the same entries keyed by view, for lookups from a child view and for recycling.
     */
    private final Map<Object, Shown> shownViews = new HashMap<>();
    private final Map<View, Shown> shownByView = new HashMap<>();

    private CollectionAdapter adapter;
    private CollectionViewLayout layout;
    /**
     * Set when frames must be recomputed; while it is set, scrolling does not update the views,
     * because the frames are out of date.
     */
    private boolean layoutDirty = true;
    /**
     * Set when the adapter's data may have changed. The next layout pass then refills every shown
     * item and checks whether each one still needs the same kind of view.
     */
    private boolean dataDirty = true;
    /**
     * A saved first item and offset, waiting until the layout can give that item's frame.
     */
    private ItemPath pendingFirstItemPath;
    private Point pendingScrollOffset;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataDirty = true;
            layoutDirty = true;
            // Both flags are handled in onLayout, which this triggers.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final CollectionViewLayout.DecoratorFactoriesRegistrant registrant = new CollectionViewLayout.DecoratorFactoriesRegistrant() {
        @Override
        public void registerDecoratorFactory(int decoratorFactoryId, CollectionDecoratorViewFactory factory) {
            // Called by the layout from setCollectionView; a later registration under the same id
            // replaces the earlier one.
            decoratorFactories.put(decoratorFactoryId, factory);
        }
    };

    public CollectionView(Context context) {
        this(context, null);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CollectionAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CollectionAdapter adapter) {
        if (this.adapter != null) {
            try {
                // DataSetObservable throws IllegalStateException for an observer it does not hold,
                // as happens after onDetachedFromWindow.
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            } catch (IllegalStateException notRegistered) {
                // It was unregistered when the view left the window.
            }
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Views leave the screen but stay in the pools, so a new adapter that uses the same
        // factory ids reuses them.
        removeAllShownViews(false);
        dataSetObserver.onChanged();
    }

    public CollectionViewLayout getLayout() {
        return layout;
    }

    public void setLayout(CollectionViewLayout layout) {
        this.layout = layout;
        // Unlike setAdapter, this also empties the pools, so no view shown under the previous
        // layout is reused.
        removeAllShownViews(true);
        if (layout != null) {
            layout.setCollectionView(this, registrant);
        }
        dataSetObserver.onChanged();
    }

    public void registerItemViewFactory(CollectionItemViewFactory factory) {
        // A second factory with the same id replaces the first.
        itemViewFactories.put(factory.getId(), factory);
    }

    /**
     * The item shown by the view (or by the item view that contains it), or null when the view
     * does not show an item of this collection.
     */
    public ItemPath getItemPathOfView(View view) {
        // Walks up from the given view until it meets a view shown by this collection. A button
        // inside an item view gives that item's path; a view inside a decoration gives null.
        View current = view;
        while (current != null) {
            Shown shown = shownByView.get(current);
            if (shown != null) {
                return shown.itemPath;
            }
            ViewParent parent = current.getParent();
            // Reaching this view or the top of the hierarchy means no ancestor is a shown view.
            if (parent == this || !(parent instanceof View)) {
                return null;
            }
            current = (View) parent;
        }
        return null;
    }

    /** The view now showing the item, or null when it is not on screen. */
    public View getViewForItemPath(ItemPath itemPath) {
        Shown shown = shownViews.get(itemPath);
        return shown != null ? shown.view : null;
    }

    /** Scrolls so that the item's frame starts at the top-left of the visible area. */
    public void scrollToItemPath(ItemPath itemPath) {
        if (layout == null) {
            return;
        }
        ItemLayoutParams params = layout.getLayoutParamsForItemPath(itemPath);
        if (params != null) {
            // The padding is subtracted so the frame lands just inside it: a frame at left 500
            // with left padding 16 gives scrollX 484. scrollTo clamps the result, so the last
            // items may not reach the top.
            scrollTo(params.getFrame().left - getPaddingLeft(), params.getFrame().top - getPaddingTop());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers; the children are measured later, in placeView, to
        // the size of their frames.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout reports whether the new size changes its frames; a rebuild is marked only
        // then.
        if (layout != null && layout.onCollectionViewSizeChanged()) {
            layoutDirty = true;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        boolean changed = left != getPaddingLeft() || top != getPaddingTop()
                || right != getPaddingRight() || bottom != getPaddingBottom();
        super.setPadding(left, top, right, bottom);
        if (changed) {
            layoutDirty = true;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) {
            return;
        }
        if (layoutDirty || changed) {
            // Called on every rebuild so the layout sees the current size before prepareLayout;
            // its result is not used here.
            layout.onCollectionViewSizeChanged();
            Size size = layout.prepareLayout();
            if (size != null) {
                // The content size is the layout's size plus the padding: 300 by 2000 with 8 on
                // each side gives 316 by 2016. setContentSize also pulls the scroll position back
                // inside the new bounds.
                setContentSize(size.getWidth() + getPaddingLeft() + getPaddingRight(),
                        size.getHeight() + getPaddingTop() + getPaddingBottom());
            } else {
                setContentSize(0, 0);
            }
            layoutDirty = false;
            // Frames may have moved: every shown view is placed again below.
            for (Shown shown : shownViews.values()) {
                // forceLayout makes isLayoutRequested true, so placeView measures the view again
                // even when its size did not change.
                shown.view.forceLayout();
            }
        }
        // Done before the views are updated, so the restored position decides which items get
        // views.
        restorePendingScroll();
        // Items are filled again only after a data change, not on every layout pass (a child
        // that loads an image asks for a layout, which must not fill it again).
        updateShownViews(dataDirty);
        dataDirty = false;
    }

    private void restorePendingScroll() {
        if (pendingFirstItemPath == null) {
            return;
        }
        ItemLayoutParams params = layout.getLayoutParamsForItemPath(pendingFirstItemPath);
        if (params != null) {
            int x = params.getFrame().left + (pendingScrollOffset != null ? pendingScrollOffset.x : 0) - getPaddingLeft();
            // Adds the saved offset back: frame top 1200, offset 30 and top padding 10 give y =
            // 1220.
            int y = params.getFrame().top + (pendingScrollOffset != null ? pendingScrollOffset.y : 0) - getPaddingTop();
            scrollTo(x, y);
            // Cleared only once the layout knows the item; otherwise the restore is tried again on
            // the next layout pass.
            pendingFirstItemPath = null;
            pendingScrollOffset = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (layout != null && !layoutDirty) {
            // Without refill, items that stay in view keep their content and only newly shown ones
            // are filled.
            updateShownViews(false);
        }
    }

    private Rect visibleRect() {
        // Half a screen more on each side, so views exist before they scroll in.
        int extraX = getWidth() / 2;
        // A 400 by 800 view scrolled to (0, 1000) asks for the area from (-200, 600) to (600,
        // 2200).
        int extraY = getHeight() / 2;
        return new Rect(getScrollX() - extraX, getScrollY() - extraY,
                getScrollX() + getWidth() + extraX, getScrollY() + getHeight() + extraY);
    }

    /**
     * Adds views for frames that came into view, removes (and keeps for reuse) views whose frames
     * left it, and places every shown view at its frame. With refill, items keep their views but
     * are filled again (their data may have changed).
     */
    private void updateShownViews(boolean refill) {
        List<LayoutParams> visible = layout.getLayoutParamsForVisibleRect(visibleRect());
        if (visible == null) {
            // A null list is treated as empty, which removes every shown view.
            visible = new ArrayList<>();
        }
        Set<Object> visibleKeys = new HashSet<>();
        for (LayoutParams params : visible) {
            visibleKeys.add(params.getKey());
        }

        Iterator<Map.Entry<Object, Shown>> iterator = shownViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Shown> entry = iterator.next();
            Shown shown = entry.getValue();
            boolean stale = !visibleKeys.contains(entry.getKey());
            // Checks the field rather than refill; it is only set during the layout pass after a
            // data change, because scrolling does not update views while the layout is dirty.
            if (!stale && !shown.decorator && adapter != null && dataDirty) {
                // The item may now need a view of another kind.
                stale = adapter.getItemViewFactoryId(this, shown.itemPath) != shown.factoryId;
            }
            if (stale) {
                // Removed through the iterator before recycling, because recycle only updates
                // shownByView and the view tree.
                iterator.remove();
                recycle(shown);
            }
        }

        for (LayoutParams params : visible) {
            Shown shown = shownViews.get(params.getKey());
            boolean fresh = false;
            if (shown == null) {
                shown = obtainView(params);
                // Null when no adapter is set or when a decoration's factory is not registered;
                // that frame is then skipped.
                if (shown == null) {
                    continue;
                }
                shownViews.put(params.getKey(), shown);
                shownByView.put(shown.view, shown);
                fresh = true;
            }
            if (params instanceof ItemLayoutParams) {
                shown.itemPath = ((ItemLayoutParams) params).getItemPath();
                // A new view is always filled, because a pooled view still shows its previous
                // item; a kept view is filled only when refilling.
                if ((fresh || refill) && adapter != null) {
                    adapter.fillView(this, shown.view, shown.itemPath);
                }
            }
            // Every visible view is placed each time, because frames can move between layout
            // passes.
            placeView(shown.view, params.getFrame());
        }
    }

    private Shown obtainView(LayoutParams params) {
        if (params instanceof ItemLayoutParams) {
            if (adapter == null) {
                return null;
            }
            int factoryId = adapter.getItemViewFactoryId(this, ((ItemLayoutParams) params).getItemPath());
            View view = poll(recycledItemViews, factoryId);
            if (view == null) {
                CollectionItemViewFactory factory = itemViewFactories.get(factoryId);
                if (factory == null) {
                    // Thrown rather than skipped, so the adapter's factory ids and the registered
                    // factories must agree.
                    throw new IllegalStateException("No item view factory registered for id " + factoryId);
                }
                view = factory.createCollectionItemView(this);
            }
            // addViewInLayout does not request a layout, which matters because this runs inside
            // onLayout and during scrolling. Index -1 appends the view, so items draw above
            // decorations.
            addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
            return new Shown(view, false, factoryId);
        }
        int factoryId = params.getFactoryId();
        View view = poll(recycledDecoratorViews, factoryId);
        if (view == null) {
            CollectionDecoratorViewFactory factory = decoratorFactories.get(factoryId);
            if (factory == null) {
                return null;
            }
            view = factory.createCollectionDecoratorView(this);
        }
        // Decorations go below the items.
        addViewInLayout(view, 0, generateDefaultLayoutParams(), true);
        return new Shown(view, true, factoryId);
    }

    private static View poll(SparseArray<ArrayDeque<View>> pool, int factoryId) {
        ArrayDeque<View> views = pool.get(factoryId);
        return views != null ? views.poll() : null;
    }

    private void recycle(Shown shown) {
        shownByView.remove(shown.view);
        removeViewInLayout(shown.view);
        // The view goes back to the pool of the factory that made it, so views are reused only for
        // items of the same kind.
        SparseArray<ArrayDeque<View>> pool = shown.decorator ? recycledDecoratorViews : recycledItemViews;
        ArrayDeque<View> views = pool.get(shown.factoryId);
        if (views == null) {
            views = new ArrayDeque<>();
            pool.put(shown.factoryId, views);
        }
        views.add(shown.view);
    }

    private void removeAllShownViews(boolean dropRecycled) {
        // recycle takes each view out of the tree and the view map; both maps are cleared
        // afterward.
        for (Shown shown : new ArrayList<>(shownViews.values())) {
            recycle(shown);
        }
        shownViews.clear();
        shownByView.clear();
        if (dropRecycled) {
            recycledItemViews.clear();
            recycledDecoratorViews.clear();
        }
    }

    private void placeView(View view, Rect frame) {
        int width = frame.width();
        int height = frame.height();
        // Measuring is skipped when the view already has its frame's size and has not asked for a
        // layout, which keeps scrolling cheap.
        if (view.isLayoutRequested() || view.getMeasuredWidth() != width || view.getMeasuredHeight() != height) {
            // Exact specs force the view to its frame's size, whatever size it would prefer.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The coordinates are in content space; this view's scroll offset moves them on screen.
        view.layout(frame.left, frame.top, frame.right, frame.bottom);
    }

    /** The first item whose frame is at least partly visible, or null. */
    public ItemPath getFirstVisibleItemPath() {
        ItemPath first = null;
        for (Shown shown : shownViews.values()) {
            if (shown.decorator || shown.itemPath == null) {
                continue;
            }
            // Tests against the exact visible area rather than the extended one, so views kept
            // only for the margin do not count.
            if (shown.view.getBottom() > getScrollY() && shown.view.getTop() < getScrollY() + getHeight()
                    && shown.view.getRight() > getScrollX() && shown.view.getLeft() < getScrollX() + getWidth()) {
                // The order comes from ItemPath.compareTo rather than from screen position,
                // because shownViews has no order.
                if (first == null || shown.itemPath.compareTo(first) < 0) {
                    first = shown.itemPath;
                }
            }
        }
        return first;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ItemPath first = getFirstVisibleItemPath();
        Point offset = null;
        if (first != null && layout != null) {
            ItemLayoutParams params = layout.getLayoutParamsForItemPath(first);
            if (params != null) {
                // The visible area's distance from the item's frame: scrollY 1220, top padding 10
                // and frame top 1200 give 30, which restorePendingScroll adds back.
                offset = new Point(getScrollX() + getPaddingLeft() - params.getFrame().left,
                        getScrollY() + getPaddingTop() - params.getFrame().top);
            }
        }
        // The item is stored only together with an offset, so when no offset can be computed both
        // are saved as null.
        return new CollectionViewSavedState(superState, offset != null ? first : null, offset);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof CollectionViewSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        CollectionViewSavedState savedState = (CollectionViewSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        pendingFirstItemPath = savedState.getFirstVisibleItemPath();
        // Kept until onLayout, because the frames do not exist yet when the state is restored.
        pendingScrollOffset = savedState.getScrollOffset();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaves nothing registered with the adapter; re-attaching registers again.
        if (adapter != null) {
            try {
                // So the adapter's observer list holds no reference to a detached view.
                adapter.unregisterDataSetObserver(dataSetObserver);
            } catch (IllegalStateException notRegistered) {
                // Already unregistered.
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            try {
                adapter.registerDataSetObserver(dataSetObserver);
            } catch (IllegalStateException alreadyRegistered) {
                // setAdapter registered it already.
            }
            // Changes made while the view was detached went unheard, so everything is marked
            // dirty.
            dataSetObserver.onChanged();
        }
    }
}
