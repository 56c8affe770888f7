package com.tellalio.android.argus.db;

import java.util.List;

/**
 * A store of objects of type T; {@link OnObjectDatabaseChangeListener} is told about the objects
 * added, changed or removed.
 *
 * @param <T> type of the stored objects.
 */
public interface ObjectDatabase<T> {

    /**
     * Listener of the changes of an {@link ObjectDatabase}.
     */
    interface OnObjectDatabaseChangeListener<T> {
        void onObjectsAdded(List<T> objects);

        void onObjectsChanged(List<T> objects);

        void onObjectsRemoved(List<T> objects);
    }
}
