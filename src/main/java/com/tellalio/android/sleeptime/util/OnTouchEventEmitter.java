/*
 * Runs an action repeatedly while a view is held down, then runs a finish callback when the press
 * ends. On ACTION_DOWN a fresh RxJava interval stream is subscribed with a new CustomSubscriber,
 * and each tick posts the action to the activity's UI thread. On ACTION_UP or ACTION_CANCEL the
 * subscriptions are cleared and onFinish runs. The subscriber and subs fields are shared between
 * the touch handler and the ticking subscriber.
 */
package com.tellalio.android.sleeptime.util;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

public class OnTouchEventEmitter implements View.OnTouchListener {

    private static final String LOG_TAG = "Emitter";

    private final Runnable action;
    private Observable observable = Observable.empty();
    /**
     * Starts as an unsubscribed observer so that the first ACTION_DOWN can call dispose() on it
     * without a null check.
     */
    private CustomSubscriber subscriber = createNew();
    private final long interval;
    private final TimeUnit mUnit;
    /**
     * Holds every subscriber created on press so that one clear() on release disposes them and
     * stops the ticks.
     */
    private final CompositeDisposable subs = new CompositeDisposable();
    private final Runnable onFinish;
    private final Activity activity;

    /**
     * @param interval How often perform action
     * @param onFinish Execute method once user release button
     */
    public OnTouchEventEmitter(long interval, TimeUnit timeUnit, Runnable action, Runnable onFinish, Activity activity) {
        this.interval = interval;
        mUnit = timeUnit;
        this.action = action;
        this.onFinish = onFinish;
        this.activity = activity;
    }

    public OnTouchEventEmitter(Runnable action, Runnable onFinish, Activity activity) {
        // Defaults to one action every 250 ms while held.
        this(250, TimeUnit.MILLISECONDS, action, onFinish, activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(LOG_TAG, "Action Down");
                // Disposes any earlier ticker first, so a second ACTION_DOWN without an ACTION_UP
                // does not leave two streams calling the action.
                subscriber.dispose();
                // Observable.interval emits its first value only after one full interval, so with
                // 250 ms the first tick comes 250 ms after the press.
                observable = Observable.interval(interval, mUnit).repeat();
                subscriber = createNew();
                observable.subscribe(subscriber);
                subs.add(subscriber);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d(LOG_TAG, "Up or Cancel event: " + motionEvent);
                // A tap released before the first tick has emitted nothing, so the action is run
                // once directly; a 600 ms hold at 250 ms has ticked at 250 and 500 and gets no
                // extra call.
                if (subscriber.emmitted == 0) {
                    subscriber.onNext(System.currentTimeMillis());
                }
                // clear() disposes the ticker before onFinish runs, so no tick lands after the
                // finish callback.
                subs.clear();
                onFinish.run();
                return true;
            default:
                Log.d(LOG_TAG, "Default event: " + motionEvent);
                // Returning false for moves and other actions leaves them to other handlers.
                return false;
        }
    }

    private CustomSubscriber createNew() {
        return new CustomSubscriber();
    }

    private class CustomSubscriber extends DisposableObserver<Long> {

        private long emmitted = 0;

        @Override
        public void onNext(Long aLong) {
            com.tellalio.android.argus.utils.Log.d("Emmitted");
            // Ticks arrive on the interval's scheduler thread, so the action is posted to the UI
            // thread rather than run here.
            activity.runOnUiThread(action);
            // Counted per subscriber; since each press makes a new one, the count starts at zero
            // for every press.
            emmitted++;
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

}
