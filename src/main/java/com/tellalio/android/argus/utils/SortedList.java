/*
 * Keeps an ArrayList ordered by a comparator at all times: the constructors sort once, and every
 * insert places the element at its binary-search position. Lookups (contains, indexOf, remove)
 * also use binary search, so they depend on that order and on the comparator. Operations that
 * would place an element at a caller-chosen index throw UnsupportedOperationException.
 */
package com.tellalio.android.argus.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SortedList<E> extends ArrayList<E> {
    private Comparator<E> comparator;

    public SortedList(Comparator<E> comparator, int capacity) {
        super(capacity);
        init(comparator);
    }

    public SortedList(Comparator<E> comparator) {
        init(comparator);
    }

    public SortedList(Comparator<E> comparator, Collection<? extends E> collection) {
        super(collection);
        init(comparator);
    }

    /**
     * Sorts whatever the superclass constructor copied in. Duplicates from the source collection
     * are kept, unlike with later adds.
     */
    private void init(Comparator<E> comparator) {
        if (comparator == null) {
            throw new NullPointerException("Comparator cannot be null!");
        }

        this.comparator = comparator;
        Collections.sort(this, this.comparator);
    }

    /**
     * Nulls, and elements that compare equal to one already present, are rejected with false.
     * binarySearch returns -(insertion point)-1 when the element is missing: in [1, 3], adding 2
     * gives -2, ++ makes it -1, and abs gives 1, so 2 lands between them.
     */
    @Override
    public boolean add(E object) {
        boolean wasAdded = true;
        if (object != null) {
            int insertionPoint = Collections.binarySearch(this, object, comparator);
            if (insertionPoint < 0) {
                insertionPoint++;
                super.add(Math.abs(insertionPoint), object);
            } else {
                wasAdded = false;
            }
        } else {
            wasAdded = false;
        }

        return wasAdded;
    }

    /**
     * Returns true if at least one element was inserted; null or empty input returns false.
     */
    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean wasAdded = false;

        if (collection != null && !collection.isEmpty()) {
            for (Iterator<? extends E> iterator = collection.iterator(); iterator.hasNext();) {
                wasAdded = add(iterator.next()) || wasAdded;
            }
        }

        return wasAdded;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        throw new UnsupportedOperationException(
                "addAll(int, Collection<? extends E>) is not supported in SortedList!");
    }

    @Override
    public void add(int index, E object) {
        throw new UnsupportedOperationException("add(int, E) is not supported in SortedList!");
    }

    @Override
    public boolean contains(Object object) {
        boolean contains = false;
        if (object != null) {
            contains = indexOf(object) >= 0;
        }

        return contains;
    }

    /**
     * A null or empty collection counts as fully contained.
     */
    @Override
    public boolean containsAll(Collection<?> collection) {
        boolean containsAll = true;
        if (collection != null && !collection.isEmpty()) {
            for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();) {
                containsAll = contains(iterator.next()) && containsAll;
            }
        }

        return containsAll;
    }

    @Override
    public boolean remove(Object object) {
        boolean wasRemoved = false;
        if (object != null) {
            int index = indexOf(object);
            if (index >= 0) {
                remove(index);
                wasRemoved = true;
            }
        }

        return wasRemoved;
    }

    /**
     * A match means a comparator result of 0, not equals. A missing element gives a negative
     * insertion code, not necessarily -1.
     */
    @Override
    public int indexOf(Object object) {
        return Collections.binarySearch(this, (E) object, comparator);
    }

    /**
     * Delegates to the same binary search, which reports a single matching position.
     */
    @Override
    public int lastIndexOf(Object object) {
        return indexOf(object);
    }

    @Override
    public E set(int index, E object) {
        throw new UnsupportedOperationException("SortedList does not support set operation!");
    }

    public Comparator<E> getComparator() {
        return comparator;
    }

    /**
     * Copies the comparator reference onto the shallow ArrayList clone so the copy keeps its
     * ordering.
     */
    @Override
    public Object clone() {
        try {

            @SuppressWarnings("unchecked")
            SortedList<E> l = (SortedList<E>) super.clone();
            l.comparator = comparator;
            return l;
        } catch (Throwable e) {
            // Can't happen since we're sure ArrayList is cloneable
            throw new AssertionError();
        }
    }
}
