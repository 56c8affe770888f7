package com.tellalio.android.argus.check_ins.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Pair;

import com.tellalio.android.argus.utils.Log;

import io.reactivex.Single;

/**
 * Binds to {@link CheckInsSyncService} for its user. Either set a listener and call
 * {@link #bindService()}, or call {@link #connect()} (a Single of the service) or
 * {@link #connect(OnServiceReadyListener)}. Call {@link #unbindService()} when done.
 */
public class CheckinsSyncServiceConnectionHelper {
    private static final String LOG_TAG = "CheckinsSyncServiceConnectionHelper";

    /**
     * Called once the service is bound, on the main thread.
     */
    public interface OnServiceReadyListener {
        void onServiceReady(CheckInsSyncService service, ICheckInsSyncService serviceInterface);
    }

    private final Context mContext;
    private OnServiceReadyListener mListener;
    private ServiceConnection mConnection;
    private CheckInsSyncService mService;

    public CheckinsSyncServiceConnectionHelper(Context context) {
        Context applicationContext = context.getApplicationContext();
        mContext = applicationContext != null ? applicationContext : context;
    }

    public void setOnServiceReadyListener(OnServiceReadyListener listener) {
        mListener = listener;
    }

    /**
     * Binds the service; the listener set before is called once it is ready.
     */
    public synchronized void bindService() {
        if (mConnection != null) {
            // Already bound: a listener set since then is told at once.
            CheckInsSyncService service = mService;
            OnServiceReadyListener listener = mListener;
            if (service != null && listener != null) {
                listener.onServiceReady(service, service);
            }
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof CheckInsSyncServiceBinder) {
                    CheckInsSyncService service = ((CheckInsSyncServiceBinder) binder).getService();
                    mService = service;
                    OnServiceReadyListener listener = mListener;
                    if (listener != null) {
                        listener.onServiceReady(service, service);
                    }
                } else {
                    Log.w(LOG_TAG, "Unexpected binder " + binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                Log.d(LOG_TAG, "Check-ins sync service disconnected");
            }
        };
        boolean bound = mContext.bindService(new Intent(mContext, CheckInsSyncService.class), mConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            Log.w(LOG_TAG, "Could not bind the check-ins sync service");
        }
    }

    /**
     * Unbinds the service if it is bound.
     */
    public synchronized void unbindService() {
        if (mConnection != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "Service was not bound", e);
            }
            mConnection = null;
            mService = null;
        }
    }

    /**
     * Sets the listener and binds the service.
     */
    public void connect(OnServiceReadyListener listener) {
        setOnServiceReadyListener(listener);
        bindService();
    }

    /**
     * Binds the service when subscribed; emits the service and its interface once it is ready.
     */
    public Single<Pair<CheckInsSyncService, ICheckInsSyncService>> connect() {
        return Single.create(emitter -> connect((service, serviceInterface) -> {
            if (service != null) {
                emitter.onSuccess(new Pair<CheckInsSyncService, ICheckInsSyncService>(service, serviceInterface));
            } else {
                emitter.onError(new IllegalStateException("Check-ins sync service not available"));
            }
        }));
    }
}
