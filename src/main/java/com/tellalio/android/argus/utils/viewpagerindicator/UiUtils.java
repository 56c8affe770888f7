/*
 * Small view helpers: converting dp to a whole number of pixels, disabling a view for a short
 * time, and putting an activity into full screen without a title bar.
 */
package com.tellalio.android.argus.utils.viewpagerindicator;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tellalio.android.argus.utils.AppContextProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class UiUtils {
    public static float px(Context ctx /* maybe null */, float dpi) {
        // A null context falls back to the application context from AppContextProvider.
        if (ctx == null)
            ctx = AppContextProvider.getContext();
        // Multiplies by the display density and rounds up, e.g. 10.3 dp at density 1.5 gives 15.45
        // and then 16.0.
        return (float) (int) Math.ceil(dpi * ctx.getResources().getDisplayMetrics().density);
    }

    public static void temporaryLockView(View lockedView) {
        // Defaults to a one-second lock.
        temporaryLockView(lockedView, 1, TimeUnit.SECONDS);
    }

    public static void temporaryLockView(final View lockedView, final int amount, final TimeUnit units) {
        lockedView.setEnabled(false);
        // The delay runs off the main thread and the re-enable is delivered on the main thread,
        // where view state may be changed; the subscription is not kept, so the lock cannot be
        // cancelled.
        Observable.just(1)
                .delay(amount, units)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(aInteger -> {
                    if(lockedView != null) {
                        lockedView.setEnabled(true);
                    }
                });
    }

    public static void setupFullscreen(Activity activity) {
        // requestWindowFeature must be called before the content view is set, so this belongs
        // early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
