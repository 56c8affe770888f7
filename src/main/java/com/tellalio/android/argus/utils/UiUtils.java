/*
 * Small UI helpers: recoloring a shape background, converting dp to pixels, briefly disabling a
 * view, making an activity fullscreen and reading the display size. The helpers share no state;
 * each works only on its arguments.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class UiUtils {
    /**
     * color is a color resource id. Backgrounds that aren't a GradientDrawable are left unchanged.
     */
    public static void changeDrawableBackground(ViewGroup vg, Context context, int color){
        Drawable unwrappedDrawable = vg.getBackground();
        if (unwrappedDrawable instanceof GradientDrawable) {
            GradientDrawable shapeDrawable = (GradientDrawable) unwrappedDrawable;
            shapeDrawable.setColor(ContextCompat.getColor(context, color));
        }
    }

    /**
     * A null context falls back to the application context. The result is rounded up to a whole
     * pixel: 10 dp at density 2.75 gives 27.5, returned as 28.
     */
    public static float px(Context context, float dp) {
        if (context == null) {
            context = AppContextProvider.getContext();
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(dp * scale);
    }

    public static void temporaryLockView(View view){
        temporaryLockView(view, 1, TimeUnit.SECONDS);
    }

    /**
     * Disables the view at once, then re-enables it on the main thread after the delay; the
     * one-argument overload uses one second.
     */
    public static void temporaryLockView(final View view, int delay, TimeUnit unit){
        view.setEnabled(false);
        Observable.just(1)
                .delay(delay, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(integer -> {
                    if(view != null){
                        view.setEnabled(true);
                    }
                });
    }

    /**
     * requestWindowFeature must run before the activity sets its content view, or Android throws.
     */
    public static void setupFullscreen(Activity activity){
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reads the size of the default display through the window service of the inflater's context.
     */
    public static Point getDisplaySize(LayoutInflater inflater) {
        WindowManager wm = (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
