package com.tellalio.android.argus.db;

import java.util.List;

/**
 * A store of objects of type T that tells its listeners about the objects added, changed or removed.
 *
 * @param <T> type of the stored objects.
 */
public interface ObjectDatabase<T> {

    void addOnObjectDatabaseChangeListener(OnObjectDatabaseChangeListener<T> listener);

    void removeOnObjectDatabaseChangeListener(OnObjectDatabaseChangeListener<T> listener);

    /**
     * Listener of the changes of an {@link ObjectDatabase}.
     */
    interface OnObjectDatabaseChangeListener<T> {
        void onObjectsAdded(List<T> objects);

        void onObjectsChanged(List<T> objects);

        void onObjectsRemoved(List<T> objects);
    }
}
