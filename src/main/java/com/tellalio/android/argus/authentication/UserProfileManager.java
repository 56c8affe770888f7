package com.tellalio.android.argus.authentication;

import android.content.Context;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

import java.io.File;

/**
 * The functionality used to get default user profile
 */
public class UserProfileManager {
    private static final String LOG_TAG = UserProfileManager.class.getSimpleName();

    /**
     * Persistent preference key
     */
    public static final String KEY_USER_PROFILE = "userProfile";
    public static final String KEY_USER_PROFILE_NON_LOGGED = "userProfileNonLogged";

    /**
     * Non-Logged user profile file name
     */
    private static final String PERSISTENT_PREFERENCES_NON_LOGGED_USER_PROFILE_NAME = "UserProfileNonLogged";

    /**
     * Logged user profile file name
     */
    private static final String PERSISTENT_PREFERENCES_USER_PROFILE_NAME = "UserProfile";

    /**
     * Default directory where persistent preferences are stored
     */
    private static final String PERSISTENT_PREFERENCES_DIRECTORY = "prefs";

    /**
     * Default persistent preferences file extension
     */
    private static final String PERSISTENT_PREFERENCES_FILE_EXTENSION = ".smile";

    /**
     * Persistent preferences file
     */
    private static File sDefaultUserProfileFile = null;

    /**
     * Application storage as parent directory
     */
    private static final String APPLICATIONS_DIRECTORY = "/data/data/";

    private static final LooperAwareObservable<UserProfile> sLoggedUserProfileChangeObservable = new LooperAwareObservable<>();

    static {
        // Registered at class load, so SessionUserIdSynchronizer sees every logged-profile change,
        // including the first one.
        addLoggedUserProfileChangeObserver(SessionUserIdSynchronizer.PROFILE_OBSERVER);
    }

    /**
     * Sets the default user profile.
     *
     * @param userProfile The new user profile.
     */
    public synchronized static void setLoggedUserProfile(UserProfile userProfile) {
        if (userProfile == null) {
            // When there is no default user profile, there could be no premium status either
            UserProfile.setPremiumStatus(null);
        }
        TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);

        sLoggedUserProfileChangeObservable.notifyObservers(userProfile);
    }

    public static void addLoggedUserProfileChangeObserver(Observer<UserProfile> observer) {
        sLoggedUserProfileChangeObservable.addObserver(observer, null);
    }

    public static void deleteLoggedUserProfileChangeObserver(Observer<UserProfile> observer) {
        sLoggedUserProfileChangeObservable.deleteObserver(observer);
    }

    /**
     * Get's the logged user file
     *
     * @return Logged user preference file
     */
    static File getLoggedUserProfileFile() {
        // The file is resolved once and cached in the static field. Later calls return the cached
        // File unchanged.
        sDefaultUserProfileFile = getUserProfile(sDefaultUserProfileFile, PERSISTENT_PREFERENCES_USER_PROFILE_NAME);

        return sDefaultUserProfileFile;
    }

    /**
     * Get's the Non logged user file
     *
     * @return Non logged user preference file
     */
    private static File getNonLoggedUserProfileFile() {
        // The non-logged profile shares the logged profile's file.
        return getLoggedUserProfileFile();
    }

    /**
     * Retrieves user profile file based on type given
     *
     * @param userProfileFile The file to create if null
     * @param profileFileName The file name for the current profile
     * @return The user profile file with the specified filename
     */
    static File getUserProfile(File userProfileFile, String profileFileName) {
        // A non-null file is returned as is. Otherwise this resolves <filesDir>/prefs/<name>.smile
        // and creates the directory and file if needed. For example, "UserProfile" becomes
        // <filesDir>/prefs/UserProfile.smile.
        if (userProfileFile == null) {
            synchronized (UserProfile.class) {
                if (userProfileFile == null) {
                    Context context = AppContextProvider.getContext();
                    // Fall back to the default application data directory when no context is available
                    File filesDir = context != null ? context.getFilesDir() : new File(APPLICATIONS_DIRECTORY + "com.tellalio.android.caloriesbuddy");
                    File persistentPreferencesDirectory = new File(filesDir, PERSISTENT_PREFERENCES_DIRECTORY);
                    File persistentPreferencesFile = null;
                    try {
                        persistentPreferencesDirectory.mkdirs();
                        // The second argument true limits each permission to the owner.
                        persistentPreferencesDirectory.setWritable(true, true);
                        persistentPreferencesDirectory.setReadable(true, true);
                        persistentPreferencesDirectory.setExecutable(true, true);

                        // Now try to create the actual file
                        persistentPreferencesFile = new File(persistentPreferencesDirectory, profileFileName + PERSISTENT_PREFERENCES_FILE_EXTENSION);

						/*
                         * Create the file if it does not exist
						 */
                        if (!persistentPreferencesFile.exists()) {
                            // A failed create is only logged. The File reference is still
                            // returned.
                            if (!persistentPreferencesFile.createNewFile()) {
                                Log.e(LOG_TAG, "Could not create persistent preferences file!");
                            }

                            // Allow the file to be writable
                            persistentPreferencesFile.setWritable(true, true);
                            persistentPreferencesFile.setReadable(true, true);
                            persistentPreferencesFile.setExecutable(true, true);
                        }

                        userProfileFile = persistentPreferencesFile;
                    } catch (Throwable e) {
                        // Keep the file reference if it was already resolved before the failure
                        userProfileFile = persistentPreferencesFile;
                        // If the failure came before the file path was built, the result is null.
                        Log.e(LOG_TAG, "Could not create persistent preferences directory!", e);
                    }
                }
            }
        }
        return userProfileFile;
    }
}
