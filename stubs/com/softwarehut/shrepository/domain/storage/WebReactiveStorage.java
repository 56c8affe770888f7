// A stand-in for the softwarehut shrepository library (com.softwarehut.shrepository), which is not served:
// a small own implementation of the disk + web repository with only the members this app calls.
package com.softwarehut.shrepository.domain.storage;

import io.reactivex.Observable;

/** Remote storage: read the current item by id. */
public interface WebReactiveStorage<T> {
    Observable<T> readStream(String id);
}
