package hell.views;

import android.view.View;

/**
 * Creates decoration views (for example empty placeholder tiles) that a layout places between
 * or around the items.
 */
public interface CollectionDecoratorViewFactory {

    View createCollectionDecoratorView(CollectionView collectionView);
}
