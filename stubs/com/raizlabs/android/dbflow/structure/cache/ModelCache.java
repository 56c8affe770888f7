// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.structure.cache;

import java.util.HashMap;
import java.util.Map;

/** Models kept in memory by primary key (filled only for tables that enable caching). */
public class ModelCache<T> {
    private final Map<Object, T> cache = new HashMap<>();

    public synchronized void addModel(Object id, T model) {
        cache.put(id, model);
    }

    public synchronized T get(Object id) {
        return cache.get(id);
    }

    public synchronized T removeModel(Object id) {
        return cache.remove(id);
    }

    public synchronized void clear() {
        cache.clear();
    }

    public synchronized int size() {
        return cache.size();
    }
}
