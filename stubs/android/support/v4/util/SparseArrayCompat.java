// A stand-in for the old support-library SparseArrayCompat (android.support.v4.util), which
// material-calendarview 1.4.3 uses as a cache; it is androidx's SparseArrayCompat under the old name.
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
