// A stand-in for the softwarehut shrepository library (com.softwarehut.shrepository), which is not served:
// a small own implementation of the disk + web repository with only the members this app calls.
package com.softwarehut.shrepository.domain.storage.disk;

/** Writes one item to local storage under an id. */
public interface DiskSaver<T> {
    void save(String id, T data);
}
