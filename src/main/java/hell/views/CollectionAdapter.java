package hell.views;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Supplies the items of a {@link CollectionView}: how many sections and items there are, which
 * view factory makes each item's view, and how a view is filled for an item. Subclasses tell the
 * view about changes through {@link #dataSetObservable} (notifyChanged / notifyInvalidated).
 */
public abstract class CollectionAdapter {

    protected final DataSetObservable dataSetObservable = new DataSetObservable();

    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        dataSetObservable.notifyInvalidated();
    }

    public abstract int getSectionsCount();

    public abstract int getItemsCount(int section);

    /** The id of the {@link CollectionItemViewFactory} that makes the view of this item. */
    public abstract int getItemViewFactoryId(CollectionView collectionView, ItemPath itemPath);

    /** Shows the item's data in a view made by its factory (possibly reused from another item). */
    public abstract void fillView(CollectionView collectionView, View view, ItemPath itemPath);
}
