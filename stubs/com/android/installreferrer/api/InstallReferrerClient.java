/*
 * Stand-in for Google Play's Install Referrer library (com.android.installreferrer:installreferrer),
 * which is not served here; CleverTap's SDK links against it. Only the members CleverTap calls.
 * There is no store on this host: a connection attempt reports the feature as not supported.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/** The client of the store's install-referrer service. */
public abstract class InstallReferrerClient {

    /** Response codes of {@link InstallReferrerStateListener#onInstallReferrerSetupFinished(int)}. */
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
        public static final int PERMISSION_ERROR = 4;

        private InstallReferrerResponse() {}
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            return new NoStoreClient();
        }
    }

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    /** No store app on this host to ask. */
    private static final class NoStoreClient extends InstallReferrerClient {
        @Override
        public void startConnection(InstallReferrerStateListener listener) {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void endConnection() {
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public ReferrerDetails getInstallReferrer() throws RemoteException {
            throw new RemoteException("Service not connected. Please start a connection before using the service.");
        }
    }
}
