// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.annotation;

/** SQLite collating sequences. */
public enum Collate {
    NONE, BINARY, NOCASE, RTRIM;
}
