/*
 * Binds the application context to CheckInsSyncService and hands the service object to a callback
 * once the binding is established. connect installs a fresh ServiceConnectionImplementation and
 * binds. disconnect unbinds that same connection and resets the state, so the two are called in
 * pairs. The serviceConnected flag is shared between the helper and its inner connection, so the
 * connected callback fires at most once per binding.
 */
package com.tellalio.android.argus.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;

public class ServiceBinderHelper {

    private static final String LOG_TAG = "ServiceBinderHelper";
    /**
     * No-op connection held whenever no binding is active, so serviceConnection is never null.
     */
    private static final ServiceConnection NULL = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) { }

        @Override
        public void onServiceDisconnected(ComponentName name) { }
    };
    private final Context applicationContext;
    private final OnServiceConnectedCallback connectedCallback;
    private final OnServiceDisconnectedCallback dcCallback;
    private boolean serviceConnected = false;
    private ServiceConnection serviceConnection = ServiceBinderHelper.NULL;

    public ServiceBinderHelper(
            OnServiceConnectedCallback connectedCallback, OnServiceDisconnectedCallback dcCallback
    ) {
        this.connectedCallback = connectedCallback;
        this.dcCallback = dcCallback;
        this.applicationContext = AppContextProvider.getContext();
    }

    /**
     * Convenience form whose disconnect callback does nothing.
     */
    public ServiceBinderHelper(OnServiceConnectedCallback<CheckInsSyncService> callback) {
        this(callback, OnServiceDisconnectedCallback.NULL);
    }

    /**
     * BIND_AUTO_CREATE starts the service if it isn't running. The other two flags ask the system
     * to rank the service's importance above this client's.
     */
    public void connect() {
        serviceConnection = new ServiceConnectionImplementation();

        applicationContext.bindService(
                new Intent(applicationContext, CheckInsSyncService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE |
                        Context.BIND_ABOVE_CLIENT |
                        Context.BIND_IMPORTANT);
    }

    /**
     * Clearing the flag here lets the next connect deliver the connected callback again. The
     * disconnect callback is not called on this path.
     */
    public void disconnect() {
        applicationContext.unbindService(serviceConnection);
        serviceConnection = NULL;
        serviceConnected = false;
    }

    public interface OnServiceConnectedCallback<T extends Service> {
        void onServiceConnected(T service);
    }

    public interface OnServiceDisconnectedCallback {
        OnServiceDisconnectedCallback NULL = () -> {
        };

        void onServiceDisconnected();
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

            // Guards against repeated delivery: the callback runs again only after
            // onServiceDisconnected or disconnect clears the flag.
            if (!serviceConnected) {
                serviceConnected = true;

                // The service's onBind must return a CheckInsSyncServiceBinder, or this cast
                // throws ClassCastException.
                final CheckInsSyncServiceBinder syncBinder = (CheckInsSyncServiceBinder) binder;
                final CheckInsSyncService service = syncBinder.getService();
                connectedCallback.onServiceConnected(service);
            }
        }

        /**
         * Android calls this when the service's process is lost, not on unbindService. Resetting
         * the flag allows the connected callback to fire again when the system reconnects.
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            serviceConnected = false;
            dcCallback.onServiceDisconnected();
        }
    }
}
