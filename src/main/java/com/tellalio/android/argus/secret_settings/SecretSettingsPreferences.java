package com.tellalio.android.argus.secret_settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.utils.Log;

/**
 * Singleton over its own private preferences file, holding the server address override and the
 * debug switches.
 */
public class SecretSettingsPreferences {

    private static final String LOG_TAG = "SecretSettingsPreferences";

    private static final String SHARED_PREF_NAME = "SecretSettingsPreferences";

    /**
     * Throws NullPointerException for a null context on every call, even after the instance
     * exists. Only the first caller's context opens the preferences file.
     */
    @NonNull
    public static SecretSettingsPreferences getInstance(final Context context) throws NullPointerException {

        if (null == context) {

            throw new NullPointerException("Context cannot be null!");

        }

        if (null == instance) {

            // Only take the lock when the instance has not been created yet.
            synchronized (SecretSettingsPreferences.class) {

                // Check again inside the lock, another thread may have created the instance
                // while this one was waiting to enter the synchronized block.

                if (null == instance) {

                    // Later calls ignore their context and reuse the preferences opened here.
                    instance = new SecretSettingsPreferences(context);

                }

            }

        }

        return instance;

    }

    private SecretSettingsPreferences(final Context context) {

        // MODE_PRIVATE keeps the file readable only by this app.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

    }

    /**
     * The private static field to hold the singleton instance of the class.
     */
    private static volatile SecretSettingsPreferences instance;

    /**
     * Key of the value that stores the URI of the API server we are using.
     */
    private static final String SERVER_KEY = "SERVER_KEY";

    /** Read the key value from preferences. And return the default if it's empty.
     *
     * @return server host url
     */
    @NonNull
    public Uri getServerUri() {

        // The build default is returned whenever no usable value is stored.
        Uri serverHostUri = BuildConfig.API_SERVER;

        // If URL found in preferences, load it.
        String uriStr = mSharedPreferences.getString(SERVER_KEY, null);
        if (uriStr != null) {

            // A whitespace-only value counts as unset. The trimmed string is what gets parsed.
            if ((uriStr = uriStr.trim()).isEmpty() == false) {

                try {

                    serverHostUri = Uri.parse(uriStr);

                } catch (Throwable t) {

                    // A parse failure is logged and the build default is returned instead.
                    Log.e(LOG_TAG, "Could not parse server uri \"" + uriStr + "\"!", t);

                }

            }

        }

        return serverHostUri;

    }

    /**
     * SharedPreference object used to read/write the settings.
     */
    private SharedPreferences mSharedPreferences;

    /** Update the key value from preferences. Remove the key from preferences if the uri is null
     *
     * @param uri host server url
     */
    public void setServerUri(@Nullable final Uri uri) {

        // Store or clear URI in preferences.
        if (uri == null || uri.isRelative()) {

            // Just to be sure the value is removed.
            mSharedPreferences.edit().remove(SERVER_KEY).apply();

        } else {

            // Only absolute URIs reach here. They are stored as text and read back through trim
            // and parse. apply() writes in the background, but later reads on this object see the
            // value at once.
            mSharedPreferences.edit().putString(SERVER_KEY, uri.toString()).apply();

        }

    }

    /**
     * Key of the value that stores if we should encode/decode server content with gzip.
     */
    private static final String SERVER_GZIP_KEY = "SERVER_GZIP_KEY";

    /**
     * @return true when we should encode/decode server content with gzip.
     */
    public boolean isServerGZIPContentEnabled() {

        // Gzip is on until it is explicitly turned off.
        return mSharedPreferences.getBoolean(SERVER_GZIP_KEY, true);

    }

    /**
     *
     * @param enabled True when we should encode/decode server content with gzip.
     */
    public void setServerGZIPContentEnabled(final boolean enabled) {

        mSharedPreferences.edit().putBoolean(SERVER_GZIP_KEY, enabled).apply();

    }

    /**
     * Key of the value that stores if we should show notification by the SyncService.
     */
    private static final String SYNC_NOTIFICATION_KEY = "syncNotification";

    /**
     * @return true when SyncService is running inside a foreground service and thus it should
     * display a notification.
     */
    public boolean isSyncNotificationEnabled() {

        // Off until set.
        return mSharedPreferences.getBoolean(SYNC_NOTIFICATION_KEY, false);

    }

    /**
     * @param enabled  When SyncService is running inside a foreground service and thus it should
     * display a notification.
     */
    public void setSyncNotificationEnabled(final boolean enabled) {

        mSharedPreferences.edit().putBoolean(SYNC_NOTIFICATION_KEY, enabled).apply();

    }

    /**
     * Key for the debug instrumentation flag, which is off until set.
     */
    private static final String DEBUG_INSTRUMENTATION = "debug_instrumentation";

    /**
     * @return true when debug instrumentation is enabled.
     */
    public boolean isDebugInstrumentationEnabled() {

        return mSharedPreferences.getBoolean(DEBUG_INSTRUMENTATION, false);

    }

    /**
     * @param enabled true to enable debug instrumentation.
     */
    public void setDebugInstrumentationEnabled(final boolean enabled) {

        mSharedPreferences.edit().putBoolean(DEBUG_INSTRUMENTATION, enabled).apply();

    }


}
