/*
 * Answers whether the device has a connected active network and pushes changes to observers as a
 * Boolean. Adding an observer registers one default-network callback. Each callback event re-reads
 * the online state, and observers are notified only when it differs from the last known state.
 * Removing the last observer unregisters the callback. The methods that change the callback, the
 * observer set or the last state synchronize on the class.
 */
package com.tellalio.android.argus.utils.reachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells whether the device is online, and notifies observers (with a Boolean) whenever that
 * changes. The system callback is registered when the first observer is added.
 */
public final class InternetReachabilityManager {

    private static final String LOG_TAG = "InternetReachability";

    private static final ReachabilityObservable sObservable = new ReachabilityObservable();
    private static ConnectivityManager.NetworkCallback sCallback;
    /**
     * Seeded just before registering, so callbacks that only confirm the state already known
     * publish nothing.
     */
    private static Boolean sLastState;

    private InternetReachabilityManager() {
    }

    private static ConnectivityManager connectivityManager() {
        Context context = AppContextProvider.getContext();
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** True when a network with internet access is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isOnline() {
        ConnectivityManager manager;
        try {
            manager = connectivityManager();
        } catch (RuntimeException e) {
            return false;
        }
        if (manager == null) {
            return false;
        }
        // The active network info is null when no network is active, which also counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static synchronized void addObserver(Observer observer) {
        sObservable.addObserver(observer);
        registerCallbackIfNeeded();
    }

    public static synchronized void deleteObserver(Observer observer) {
        sObservable.deleteObserver(observer);
        // The callback is unregistered only when the last observer leaves; clearing the field lets
        // a later addObserver register again.
        if (sObservable.countObservers() == 0 && sCallback != null) {
            try {
                connectivityManager().unregisterNetworkCallback(sCallback);
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "Could not unregister network callback", e);
            }
            sCallback = null;
        }
    }

    private static void registerCallbackIfNeeded() {
        if (sCallback != null) {
            return;
        }
        sLastState = isOnline();
        sCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // All three events re-read the state the same way, and publish drops the ones that
                // leave it unchanged, such as a capability update on a network that stays
                // connected.
                publish();
            }

            @Override
            public void onLost(Network network) {
                publish();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                publish();
            }
        };
        try {
            connectivityManager().registerDefaultNetworkCallback(sCallback);
        } catch (RuntimeException e) {
            // Clearing the field here means the next addObserver tries to register again.
            Log.w(LOG_TAG, "Could not register network callback", e);
            sCallback = null;
        }
    }

    /** Notifies the observers when the online state changed since the last notice. */
    private static synchronized void publish() {
        // Holding the class lock, a callback cannot notify while addObserver or deleteObserver is
        // changing the observer set or the callback.
        boolean online = isOnline();
        if (sLastState == null || sLastState != online) {
            sLastState = online;
            sObservable.publish(online);
        }
    }

    private static final class ReachabilityObservable extends Observable {
        void publish(boolean online) {
            // Observable skips notifyObservers unless setChanged came first; observers receive the
            // Boolean on the thread that delivered the callback.
            setChanged();
            notifyObservers(online);
        }
    }
}
