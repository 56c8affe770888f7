package com.tellalio.android.argus.db;

import java.util.Collection;

/**
 * Read access to a list of objects of type T produced from the objects of type S kept in an
 * {@link ObjectDatabase}. A cursor stays valid until it is closed; while it is open, changes of the
 * database are forwarded to its {@link ObjectCursorDataObserver}.
 *
 * @param <T> type of the objects returned by the cursor.
 * @param <S> type of the objects stored in the database.
 */
public interface ObjectCursor<T, S> {

    /**
     * @return the object at the given position, or null when the cursor is closed.
     */
    T getObjectAtPosition(int position);

    /**
     * @return the number of objects of this cursor.
     */
    int getCount();

    boolean isClosed();

    /**
     * Releases the cursor; it may be called more than once.
     */
    void close();

    ObjectCursorDataObserver<T, S> getObjectCursorDataObserver();

    void setObjectCursorDataObserver(ObjectCursorDataObserver<T, S> dataObserver);

    /**
     * @return the listener that has to be registered at the database so that this cursor learns of
     * its changes.
     */
    ObjectDatabase.OnObjectDatabaseChangeListener<S> getObjectDatabaseChangeListener();

    /**
     * Observer of the changes in the data a cursor was made from.
     */
    interface ObjectCursorDataObserver<T, S> {
        void onDataAdded(ObjectCursor<T, S> objectCursor, Collection<S> items);

        void onDataChanged(ObjectCursor<T, S> objectCursor, Collection<S> items);

        void onDataRemoved(ObjectCursor<T, S> objectCursor, Collection<S> items);
    }
}
