/*
 * Keeps the logged user profile in step with the server as background work: callers enqueue an
 * Action, onHandleWork dispatches it, and update or refresh compares the last synced profile with
 * the current logged profile to upload only the changed fields or download a fresh copy. The last
 * synced profile is cached in a static field and persisted as JSON in private SharedPreferences.
 * API task results come back to mAPITaskListener, which saves the server profile and then either
 * runs a deferred update or stops the service. mUpdating and mShouldUpdateWhenAvailable are shared
 * by the handlers, the listener and the reachability observer to avoid overlapping requests and to
 * postpone syncing while offline.
 */
package com.tellalio.android.argus.settings.usersyncservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Observable;
import java.util.Observer;

public class UserProfileSyncService extends JobIntentService {

    /**
     * Key of the extra that carries the serialized Action; an intent without it falls through to
     * the plain update branch.
     */
    public static final String INTENT_EXTRA_KEY_ACTION = "Action";

    /**
     * JobIntentService expects the same job id for every enqueue of one service class, so it is
     * fixed.
     */
    private static final int FIXED_JOB_ID = 900001;

    /**
     * Preferences file and key holding the JSON of the last profile the server confirmed.
     */
    private static final String SHARED_PREFERENCES_USER_PROFILE_SYNC_SERVICE = "UserProfileSyncService";
    private static final String KEY_LAST_SYNCED_USER_PROFILE = "userProfile";

    private static final String LOG_TAG = "UserProfileSyncService";

    /**
     * Shared by all instances and by forcedUploadOfUserProfile; every read and write locks on
     * UserProfile.class.
     */
    private static volatile UserProfile sLastSyncedUserProfile;
    /**
     * Set after the first load attempt or any save, so a failed deserialization is not retried and
     * later reads return the cached value.
     */
    private static volatile boolean sUserProfileInitialLoadCompleted;

    /**
     * True while an upload or download task is in flight; update and refresh start nothing new
     * while it is set.
     */
    private boolean mUpdating;
    /**
     * Marks a sync postponed for lack of connection; the observer and resolvePostUpdateAction use
     * it to run update later.
     */
    private boolean mShouldUpdateWhenAvailable;

    /**
     * Reacts only to a Boolean true from the reachability manager, and only when nothing is in
     * flight and a sync was postponed.
     */
    private Observer mInternetReachabilityObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Log.i(LOG_TAG, "Internet reachability state: " + data);
            if(data instanceof Boolean) {
                if((Boolean) data) {
                    if(!mUpdating && mShouldUpdateWhenAvailable) {
                        UserProfileSyncService.this.update();
                    }
                }
            }
        }
    };

    private APITaskListener mAPITaskListener = new APITaskListener() {
        @Override
        public void onAPITaskSuccess(APITask task, UserProfile userProfile) {
            Log.i(LOG_TAG, "User profile successfully updated!");

            Session defaultSession = SessionController.getDefaultSession();

            // The user logged out while the task ran, so the result is discarded and both flags
            // are cleared.
            if(defaultSession == null) {
                mUpdating = false;
                mShouldUpdateWhenAvailable = false;
                return;
            }

            UserProfile userProfileToSaveAsLogged = userProfile;

            UserProfile lastSyncedUserProfile = getLastSyncedUserProfile();
            UserProfile currentProfile = new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED);

            // With an update still pending, local edits may have been made after the request was
            // sent; the difference between the last synced and the current local profile is
            // reapplied onto a copy of the server profile. Example: last synced name "A", local
            // name now "B", server returns "A"; the diff holds name "B", so "B" is what gets
            // stored as logged.
            if(mShouldUpdateWhenAvailable && lastSyncedUserProfile != null && currentProfile != null) {
                UserProfile diff = UserProfile.generateDifferenceUserProfile(lastSyncedUserProfile, currentProfile);
                userProfileToSaveAsLogged = new UserProfile(userProfile);
                UserProfile.applyDifference(userProfileToSaveAsLogged, diff);
            }

            // The raw server profile, not the merged one, becomes last synced, so the next update
            // still sees the pending edits as a difference.
            setLastSyncedUserProfile(userProfile);
            UserProfileManager.setLoggedUserProfile(userProfileToSaveAsLogged);
            resolvePostUpdateAction();
        }

        @Override
        public void onAPITaskFailure(APITask task, Throwable t) {

            Session defaultSession = SessionController.getDefaultSession();

            if(defaultSession == null) {
                mUpdating = false;
                mShouldUpdateWhenAvailable = false;
                return;
            }

            if(InternetReachabilityManager.isOnline()) {
                // The same task is re-run as a copy while the incremented count stays below 3;
                // after that the attempt is abandoned and handled like a finished update, with
                // nothing saved.
                int retryCount = task.incrementRetryCount();
                if(retryCount < 3) {
                    Log.w(LOG_TAG, "Could not sync user profile! Scheduling retry", t);
                    task.copy().executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
                } else {
                    Log.w(LOG_TAG, "Tried to sync user profile 3 times and it failed...", t);
                    resolvePostUpdateAction();
                }
            } else {
                // Offline failures are not retried here; the flag hands the sync to the
                // reachability observer, and the service is not stopped.
                Log.w(LOG_TAG, "Could not update user profile - no internet connection detected!");
                mUpdating = false;
                mShouldUpdateWhenAvailable = true;
            }
        }
    };

    /**
     * Shortcut that enqueues with the application context.
     */
    public static void start(Action action) {
        UserProfileSyncService.start(AppContextProvider.getContext(), action);
    }

    public static void start(Context context, Action action) {

        // enqueueWork targets the service class, so the intent only needs the Action extra.
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_KEY_ACTION, action);
        enqueueWork(context, UserProfileSyncService.class, FIXED_JOB_ID, intent);
    }

    /**
     * Loads lazily: the first call reads and deserializes preferences, later calls return the
     * cached field; returns null when nothing is stored or parsing failed.
     */
    @Nullable
    private static UserProfile getLastSyncedUserProfile() {

        synchronized (UserProfile.class) {
            if(!sUserProfileInitialLoadCompleted) {
                SharedPreferences sharedPreferences = AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_USER_PROFILE_SYNC_SERVICE, Context.MODE_PRIVATE);
                String encodedUserProfile = sharedPreferences.getString(KEY_LAST_SYNCED_USER_PROFILE, null);
                if(encodedUserProfile != null) {
                    ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
                    try {
                        sLastSyncedUserProfile = mapper.readValue(encodedUserProfile, UserProfile.class);
                    } catch(Throwable t) {
                        Log.e(LOG_TAG, "Could not deserialize UserProfile from string \"" + encodedUserProfile + "\"!", t);
                    }
                }
                sUserProfileInitialLoadCompleted = true;
            }
        }

        return sLastSyncedUserProfile;
    }

    private static void setLastSyncedUserProfile(@Nullable UserProfile userProfile) {

        synchronized (UserProfile.class) {

            sUserProfileInitialLoadCompleted = true;

            // Returns early when the same or an equal profile is already stored (null matches null
            // through ==), which avoids rewriting preferences.
            if(sLastSyncedUserProfile == userProfile || (sLastSyncedUserProfile != null && sLastSyncedUserProfile.equals(userProfile))) return;

            sLastSyncedUserProfile = userProfile;

            String encodedUserProfile = null;
            if(userProfile != null) {
                ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
                try {
                    encodedUserProfile = mapper.writeValueAsString(userProfile);
                } catch(Throwable t) {
                    Log.e(LOG_TAG, "Could not serialize UserProfile to string \"" + userProfile + "\"!", t);
                }
            }

            SharedPreferences sharedPreferences = AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_USER_PROFILE_SYNC_SERVICE, Context.MODE_PRIVATE);
            // A profile is written with a blocking commit; a null profile, or one that failed to
            // serialize, removes the key with apply.
            if(encodedUserProfile != null) {
                sharedPreferences.edit().putString(KEY_LAST_SYNCED_USER_PROFILE, encodedUserProfile).commit();
            } else {
                sharedPreferences.edit().remove(KEY_LAST_SYNCED_USER_PROFILE).apply();
            }
        }
    }

    public static UserProfile forcedUploadOfUserProfile(UserProfile userProfile) throws APIException {
        // Uploads the difference to the last synced profile synchronously; must be called from a non-UI thread.

        Session currentSession = SessionController.getDefaultSession();

        if(currentSession == null) {
            return null;
        }

        // With no last synced profile, the whole profile is uploaded; otherwise only the changed
        // fields.
        UserProfile lastSyncedUserProfile = getLastSyncedUserProfile();

        if(userProfile == null) {
            return null;
        } else if(lastSyncedUserProfile == null) {
            Log.w(LOG_TAG, "Last synced user profile is null... assuming whole user profile needs to be synced...");
        } else {
            userProfile = UserProfile.generateDifferenceUserProfile(lastSyncedUserProfile, userProfile);
        }

        // Returns null when nothing changed, as well as for no session or a null profile; a
        // non-null result is the server profile, also saved as last synced.
        if(userProfile.isEmpty()) {
            return null;
        }

        Log.d(LOG_TAG, "Forced update of user profile sync... Diff: " + userProfile.toString());
        UserProfile resultUserProfile = ProfileUploader.uploadUserProfileSynchronously(currentSession, userProfile);
        setLastSyncedUserProfile(resultUserProfile);
        return resultUserProfile;
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate()");
        super.onCreate();
        // Registered for the service's lifetime and removed in onDestroy, so deferred updates can
        // only fire while the service exists.
        InternetReachabilityManager.addObserver(mInternetReachabilityObserver);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
        InternetReachabilityManager.deleteObserver(mInternetReachabilityObserver);
    }

    /**
     * Method which encapsulates how this intent service should execute work. JobIntentService will ensure this method
     * is executed in a non-UI thread. It may execute multiple times if more than one thread has called
     * {@link #enqueueWork(Context, Class, int, Intent)} .
     *
     * @param intent The Intent describing the work to be done.
     */

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d(LOG_TAG, "onHandleWork()");
        Action action = null;
        // A missing Action, as well as UPDATE, reaches the final update branch.
        if (intent != null) {
            action  = (Action) intent.getSerializableExtra(INTENT_EXTRA_KEY_ACTION);
        }
        Log.d(LOG_TAG, "action" + " " + action);
        if(action == Action.RESET){
            Log.d(LOG_TAG, "onHandleWork() : reset last synced profile");
            // RESET only records the current local profile as last synced, so no field counts as
            // changed; no network call is made.
            UserProfile userProfile = new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED);
            setLastSyncedUserProfile(userProfile);
            stopSelf();
        } else if(action == Action.REFRESH) {
            Log.d(LOG_TAG, "onHandleWork() : refresh profile");
            // refresh and update return false when they started nothing, so the service stops at
            // once; otherwise it stays until the listener resolves the task.
            if(!refresh()) {
                stopSelf();
            }
        } else if(action == Action.FULL_UPDATE){
            // Runs the upload synchronously on this worker thread without touching the flags; an
            // APIException is only printed.
            fullUpdateUser();
        } else {
            Log.d(LOG_TAG, "onHandleWork() : update profile");
            if(!update()) {
                stopSelf();
            }
        }


    }

    private void fullUpdateUser() {
        UserProfile userProfile = new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED);
        try {
            forcedUploadOfUserProfile(userProfile);
        } catch (APIException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        Log.d(LOG_TAG, "onStopCurrentWork()");
        return super.onStopCurrentWork();
    }

    @Override
    public boolean isStopped() {
        Log.d(LOG_TAG, "isStopped()");
        return super.isStopped();
    }
/* Locals */

    private boolean refresh(){
        // Does nothing, returning false, when offline or when a task is already in flight.
        if(!InternetReachabilityManager.isOnline() || mUpdating) {
            return false;
        }

        Session session = SessionController.getDefaultSession();

        if(session == null) {
            Log.w(LOG_TAG, "Cannot sync user profile - user not logged in!");
            return false;
        }

        // Downloads when there is no local profile or no local change; otherwise uploads the
        // changed fields, and the listener then stores the server response.
        boolean download = false;

        UserProfile lastSyncedUserProfile = getLastSyncedUserProfile();
        UserProfile currentProfile = new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED);
        if(currentProfile == null) {
            download = true;
        } else {

            if (lastSyncedUserProfile == null) {
                Log.w(LOG_TAG, "Last synced user profile is null... assuming whole user profile needs to be synced...");
            } else {
                currentProfile = UserProfile.generateDifferenceUserProfile(lastSyncedUserProfile, currentProfile);
            }

            if (currentProfile.isEmpty()) {
                download = true;
            } else {
                Log.d(LOG_TAG, "refresh(): requesting user profile sync... Diff: " + currentProfile.toString());
                mUpdating = true;
                new ProfileUpdateTask(session, currentProfile, mAPITaskListener).executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
            }
        }

        if (download) {
            Log.d(LOG_TAG, "download(): requesting user profile download...");
            mUpdating = true;
            new DownloadProfileTask(session, mAPITaskListener).executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
        }
        return true;
    }

    private boolean update() {

        // Returning true while offline keeps the service alive so the observer can run the
        // postponed update.
        if(!InternetReachabilityManager.isOnline()){
            Log.d(LOG_TAG, "update(): no internet connection... entering standby mode.");
            mShouldUpdateWhenAvailable = true;
            return true;
        }

        // A sync is already in flight; this call is dropped without setting the pending flag.
        if(mUpdating) {
            return true;
        }

        Session session = SessionController.getDefaultSession();

        if(session == null) {
            Log.w(LOG_TAG, "Cannot sync user profile - user not logged in!");
            return false;
        }

        UserProfile lastSyncedUserProfile = getLastSyncedUserProfile();

        UserProfile currentProfile = new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED);
        // A null local profile or an empty diff returns false, which lets the caller stop the
        // service.
        if(currentProfile == null) {
            Log.w(LOG_TAG, "Cannot sync null user profile (from UserProfileManager.getLoggedUserProfile())!");
            return false;
        } else if(lastSyncedUserProfile == null) {
            Log.w(LOG_TAG, "Last synced user profile is null... assuming whole user profile needs to be synced...");
        } else {
            currentProfile = UserProfile.generateDifferenceUserProfile(lastSyncedUserProfile, currentProfile);
        }

        if(currentProfile.isEmpty()) {
            Log.d(LOG_TAG, "update(): nothing to sync...");
            return false;
        }

        Log.d(LOG_TAG, "update(): requesting user profile sync...");
        mUpdating = true;
        new ProfileUpdateTask(session, currentProfile, mAPITaskListener).executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
        return true;
    }

    /**
     * Clears the in-flight flag first so the chained update can start, then runs the pending
     * update or stops the service.
     */
    private void resolvePostUpdateAction() {
        mUpdating = false;
        if(mShouldUpdateWhenAvailable) {
            Log.d(LOG_TAG, "postUpdate(): executing scheduled update chain");
            mShouldUpdateWhenAvailable = false;
            update();
        } else {
            stopSelf();
        }
    }


    /**
     * Enum constants are Serializable, which lets an Action travel as an intent extra.
     */
    public enum Action {
        RESET,
        UPDATE,
        FULL_UPDATE,
        REFRESH
    }

}
