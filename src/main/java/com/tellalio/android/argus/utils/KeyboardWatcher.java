/*
 * Keeps one Watch per listener in a static map. Each Watch hooks the global layout of the
 * activity's content view and, after every layout, compares the window's visible frame with the
 * root view height to decide whether the keyboard is up. Listeners hear the first reading and then
 * only changes of that state. A Watch stays registered, holding its view, until
 * removeKeyboardToggleListener is called for its listener.
 */
package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells listeners when the soft keyboard opens or closes on an activity, by watching how much of
 * the window its content still sees.
 */
public final class KeyboardWatcher {

    /** Hears the keyboard open (true) and close (false). */
    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /** Over this part of the screen hidden means the keyboard is shown. */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private static final Map<SoftKeyboardToggleListener, Watch> sWatches = new HashMap<>();

    private KeyboardWatcher() {
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        // Adding the same listener again first stops its old Watch, so it is never called from two
        // activities at once.
        removeKeyboardToggleListener(listener);
        sWatches.put(listener, new Watch(activity, listener));
    }

    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        Watch watch = sWatches.remove(listener);
        if (watch != null) {
            watch.stop();
        }
    }

    private static final class Watch implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View mRoot;
        private final SoftKeyboardToggleListener mListener;
        /**
         * Null until the first measured layout, so that first state is always reported.
         */
        private Boolean mVisible;

        Watch(Activity activity, SoftKeyboardToggleListener listener) {
            mRoot = activity.findViewById(android.R.id.content);
            mListener = listener;
            mRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            mRoot.getWindowVisibleDisplayFrame(visible);
            int screenHeight = mRoot.getRootView().getHeight();
            if (screenHeight == 0) {
                return;
            }
            // For example, a root height of 2000 with a visible bottom of 1200 hides 800 px, which
            // is over 2000 × 0.15 = 300, so the keyboard counts as shown.
            boolean keyboardShown = (screenHeight - visible.bottom) > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
            if (mVisible == null || mVisible != keyboardShown) {
                mVisible = keyboardShown;
                mListener.onToggleSoftKeyboard(keyboardShown);
            }
        }

        void stop() {
            ViewUtils.removeOnGlobalLayoutListener(mRoot.getViewTreeObserver(), this);
        }
    }
}
