package hell.views;

import android.view.View;

/**
 * Creates the item views of one kind for a {@link CollectionView}. The adapter names the kind
 * of each item by the factory's id; views are reused between items of the same kind.
 */
public interface CollectionItemViewFactory {

    int getId();

    View createCollectionItemView(CollectionView collectionView);
}
