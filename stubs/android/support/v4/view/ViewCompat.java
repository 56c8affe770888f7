// A stand-in for the old support library's ViewCompat, which the served GraphView 4.2.2 still calls and which is
// not on this app's class path: only the member GraphView calls, handed to the platform's View.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {}

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
