// A stand-in for the softwarehut shrepository library (com.softwarehut.shrepository), which is not served:
// a small own implementation of the disk + web repository with only the members this app calls.
package com.softwarehut.shrepository.domain.repository;

import com.softwarehut.shrepository.domain.storage.ReactiveStorage;
import com.softwarehut.shrepository.domain.storage.WebReactiveStorage;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Pairs local and remote storage. restore() fetches the remote item, saves it locally and then
 * answers from local storage; when the remote has nothing or fails, local storage answers alone.
 */
public class SourcedRepository<T> {
    private final ReactiveStorage<T> diskStorage;
    private final WebReactiveStorage<T> webStorage;

    public SourcedRepository(ReactiveStorage<T> diskStorage, WebReactiveStorage<T> webStorage) {
        this.diskStorage = diskStorage;
        this.webStorage = webStorage;
    }

    public ReactiveStorage<T> getDiskStorage() {
        return diskStorage;
    }

    public WebReactiveStorage<T> getWebStorage() {
        return webStorage;
    }

    /** Fetches the remote item and saves it locally; emits what was saved (nothing when the remote is empty). */
    public Observable<T> sync(final String id) {
        return webStorage.readStream(id).doOnNext(item -> diskStorage.diskSaver().save(id, item));
    }

    /** The item after a sync attempt, read from local storage. */
    public Single<T> restore(final String id, final Class<T> type) {
        return sync(id)
                .ignoreElements()
                .onErrorComplete()
                .andThen(Observable.defer(() -> diskStorage.readStream(id, type)))
                .firstOrError();
    }
}
