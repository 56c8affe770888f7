// A stand-in for the old support library's SparseArrayCompat, which the served material-calendarview (1.4.3)
// uses and which is not on this app's class path: it is the androidx SparseArrayCompat.
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
