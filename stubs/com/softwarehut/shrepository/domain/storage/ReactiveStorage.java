// A stand-in for the softwarehut shrepository library (com.softwarehut.shrepository), which is not served:
// a small own implementation of the disk + web repository with only the members this app calls.
package com.softwarehut.shrepository.domain.storage;

import com.softwarehut.shrepository.domain.storage.disk.DiskSaver;

import io.reactivex.Observable;
import io.reactivex.Single;

/** Local storage: read an item by id, save through its DiskSaver. */
public interface ReactiveStorage<T> {
    DiskSaver<T> diskSaver();

    Observable<T> readStream(String id, Class<T> type);

    Observable<T> changes(String id);

    Single<Boolean> exists(String id);
}
