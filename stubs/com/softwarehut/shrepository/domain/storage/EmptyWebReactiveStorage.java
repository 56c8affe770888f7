// A stand-in for the softwarehut shrepository library (com.softwarehut.shrepository), which is not served:
// a small own implementation of the disk + web repository with only the members this app calls.
package com.softwarehut.shrepository.domain.storage;

import io.reactivex.Observable;

/** A remote storage that has nothing, so a repository using it reads local storage only. */
public class EmptyWebReactiveStorage<T> implements WebReactiveStorage<T> {
    @Override
    public Observable<T> readStream(String id) {
        return Observable.empty();
    }
}
