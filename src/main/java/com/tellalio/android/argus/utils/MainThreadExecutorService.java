/*
 * Runs a command once on the main thread after a delay, through a Handler bound to the main
 * Looper; cancel drops whatever it has queued.
 */
package com.tellalio.android.argus.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutorService {
    final private Handler handler = new Handler(Looper.getMainLooper());

    public void scheduleAtFixedRate(Runnable command, long delay) {
        handler.postDelayed(command, delay);
    }

    public void cancel() {
        // A null token makes the Handler remove every callback and message it holds.
        handler.removeCallbacksAndMessages(null);
    }
}
