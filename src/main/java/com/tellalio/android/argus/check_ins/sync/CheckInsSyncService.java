/*
 * Keeps local check-ins and the server in step through one pending map, keyed by remote id and
 * saved to a Smile file after every change. Writes go through store, which applies them to the
 * database, notifies listeners, records each change as a pending INSERT, UPDATE or DELETE, and is
 * then followed by uploadPending. uploadPending sends the whole pending map in one request, drops
 * the entries that did not change while it was sending, and writes the server's answer back to the
 * database. Most public methods queue their work on one background thread, while the methods
 * marked as running on the calling thread do the work at once. mPendingLock guards the pending map
 * and its file wherever they are reached.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.api.request.StepsPingRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.APICheckInsFragmentLoader;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.CheckInsDatabaseProvider;
import com.tellalio.android.argus.check_ins.CheckInsFragmentsLoader;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.simple.PersistentProperties;
import com.tellalio.android.argus.db.simple.PersistentPropertiesProvider;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.JsonNodeParcelableObjectWrapper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bound service that owns the local check-ins: it answers queries and statistics from the
 * check-ins database, stores new, changed and deleted check-ins, tells the change listeners, and
 * keeps the server in step: local changes wait in a pending list (kept in a file) until they are
 * sent, and pages of the user's check-ins are loaded from the server ({@link CheckInsSyncLoader}).
 * <p>
 * Queries run on a background thread; their results are delivered on the looper of the calling
 * thread (the main looper when the caller has none). Cursors handed to listeners must be closed by
 * them.
 */
public class CheckInsSyncService extends Service implements ICheckInsSyncService, CheckInsFragmentsLoader {
    /**
     * Tag used for every log line of this service.
     */
    private static final String LOG_TAG = "CheckInsSyncService";

    /** Check-ins loaded from the server per page. */
    private static final int PAGE_LIMIT = 50;

    //region Listener types

    /**
     * Receives the result of an asynchronous query.
     */
    public interface OnQueryResultsListener<T> {
        void onQueryResults(T results);
    }

    /**
     * Receives the result of loading a page of check-ins from the server.
     */
    public interface OnLoadResultsListener extends com.tellalio.android.argus.check_ins.sync.OnLoadResultsListener {
    }

    /**
     * Told the number of local changes not yet sent to the server whenever it changes.
     */
    public interface OnPendingSyncCheckInsCountListener {
        void onPendingSyncCheckInsCountChanged(int count);
    }

    /**
     * Result of {@link #forceSyncCheckIn(ICheckIn, OnCheckInForceSyncListener)}.
     */
    public interface OnCheckInForceSyncListener {
        void onCheckInSyncSucceed(ICheckIn checkIn);

        void onCheckInSyncFailed(Exception exception);
    }

    //endregion

    //region Static starters

    /**
     * Stores the check-in (an update when it has a server id, else an insert) and sends it.
     */
    public static void createOrUpdateCheckin(Context context, ICheckIn checkIn) {
        CheckinSyncServiceAPI.createOrUpdateCheckin(context, checkIn);
    }

    /**
     * Stores the new check-in and sends it.
     */
    public static void insertCheckin(Context context, ICheckIn checkIn) {
        CheckinSyncServiceAPI.insertCheckin(context, checkIn);
    }

    //endregion

    private final CheckInsNotificationsService mNotificationsService = CheckInsNotificationsService.Companion.getInstance();
    /**
     * A single thread runs the queued actions, queries and sync loader work one at a time, in the
     * order they were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final APICheckInsFragmentLoader mApiFragmentLoader = new APICheckInsFragmentLoader();
    /**
     * Guards mPendingObjects and the writes of its file, because the pending map is reached both
     * from the background thread and from callers of the calling-thread methods.
     */
    private final Object mPendingLock = new Object();

    private CheckInsSyncServiceBinder mBinder;
    private Handler mMainHandler;
    private CheckInsDatabaseProvider mDatabaseProvider;
    private SyncTimeScopeService mSyncTimeScopeService;
    private CheckInsSyncLoader mSyncLoader;
    /** Local changes not yet sent, by remote id, in the order they were made. */
    private LinkedHashMap<String, PendingObject> mPendingObjects;

    /**
     * A local change waiting to be sent.
     */
    private static final class PendingObject {
        /**
         * The change to send: INSERT, UPDATE or DELETE.
         */
        final SyncAction action;
        /**
         * The exact object queued; uploadPending compares it by identity to see whether it was
         * replaced while sending.
         */
        final ICheckIn checkIn;

        PendingObject(SyncAction action, ICheckIn checkIn) {
            this.action = action;
            this.checkIn = checkIn;
        }
    }

    //region Service

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new CheckInsSyncServiceBinder(this);
        mMainHandler = new Handler(Looper.getMainLooper());
        mDatabaseProvider = new CheckInsDatabaseProvider(this);
        mSyncTimeScopeService = new SyncTimeScopeService(this);
        // The sync loader gets the same executor, so its work queues behind the service's own
        // actions.
        mSyncLoader = new CheckInsSyncLoader(mExecutor, mSyncTimeScopeService, mNotificationsService, mDatabaseProvider);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // shutdown lets the actions already queued finish, but refuses any new ones.
        mExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Runs the action on the service's background thread, after the work queued before it.
     */
    public void executeAction(Runnable action) {
        // Errors are logged inside the task, so the next queued action still runs.
        mExecutor.execute(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Check-ins action failed!", t);
            }
        });
    }

    /**
     * Must be called on the caller's thread, before queuing, so results come back to that thread's
     * looper; a thread without a looper gets the main thread.
     */
    private Handler callerHandler() {
        Looper looper = Looper.myLooper();
        return looper != null ? new Handler(looper) : mMainHandler;
    }

    private Looper callerLooper() {
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }

    private CheckInsDatabase database() {
        // Callers treat a null database as no storage and skip their work.
        return mDatabaseProvider.requestDatabaseBlocking();
    }

    //endregion

    //region ICheckInsSyncService

    @Override
    public UserProfile getUserProfile() {
        try {
            // blockingGet blocks the calling thread; any error is logged and gives null.
            return new UserProfileRepositoryImpl().getUser().blockingGet();
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Could not read the user profile", t);
            return null;
        }
    }

    @Override
    public Session getSession() {
        return SessionController.getDefaultSession();
    }

    @Override
    public void sendStepsPing(int steps, long dayNumber, long timestamp, double timeZoneOffset) {
        // The session is read now, and without one no ping is queued.
        Session session = getSession();
        if (session == null) {
            return;
        }
        executeAction(() -> {
            try {
                API.getInstance().callRequest(new StepsPingRequest(session, steps, dayNumber, timestamp, timeZoneOffset));
            } catch (APIException e) {
                Log.w(LOG_TAG, "Could not send the steps ping", e);
            }
        });
    }

    @Override
    public List<CheckIn> queryCheckInsByStringProperty(String property, String value) {
        // Each row is copied into a model check-in so the list still holds after the cursor is
        // closed; a null cursor gives an empty list.
        CheckInsCursor cursor = queryCheckInsByProperty(property, value);
        List<CheckIn> checkIns = new ArrayList<>();
        if (cursor == null) {
            return checkIns;
        }
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                ICheckIn checkIn = cursor.getObjectAtPosition(i);
                if (checkIn != null) {
                    checkIns.add(new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues()));
                }
            }
        } finally {
            cursor.close();
        }
        return checkIns;
    }

    @Override
    public JsonNodeParcelableObjectWrapper loadFragmentPropertyFromCache(CheckIn checkIn, String field) {
        // Only the cache is read, so an uncached fragment gives null without a request.
        JsonNode node = loadFragmentPropertyFromCache(checkIn, JsonNode.class, field);
        return node != null ? new JsonNodeParcelableObjectWrapper(node) : null;
    }

    @Override
    public JsonNodeParcelableObjectWrapper loadFragmentProperty(CheckIn checkIn, String field) {
        try {
            // On a cache miss this makes a blocking request; an API error is logged and gives
            // null.
            JsonNode node = loadFragmentProperty(checkIn, JsonNode.class, field);
            return node != null ? new JsonNodeParcelableObjectWrapper(node) : null;
        } catch (APIException e) {
            Log.w(LOG_TAG, "Could not load fragment " + field + " of check-in " + checkIn.getRemoteId(), e);
            return null;
        }
    }

    //endregion

    //region Listeners

    public void addOnCheckInsChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
        // The listener is called on the looper of the thread that registered it.
        mNotificationsService.addOnCheckInsChangeListener(listener, callerHandler());
    }

    public void removeOnCheckInsChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
        mNotificationsService.removeOnCheckInsChangeListener(listener);
    }

    public void addOnPendingSyncCheckInsCountListener(OnPendingSyncCheckInsCountListener listener) {
        mNotificationsService.addOnPendingSyncCheckInsCountListener(listener, callerHandler());
    }

    public void removeOnPendingSyncCheckInsCountListener(OnPendingSyncCheckInsCountListener listener) {
        mNotificationsService.removeOnPendingSyncCheckInsCountListener(listener);
    }

    private void dispatch(List<ICheckIn> checkIns, SyncAction action) {
        // A null or empty list sends no notification.
        if (checkIns != null && !checkIns.isEmpty()) {
            mNotificationsService.dispatchNotification(mNotificationsService.newLocalDispatchList(), checkIns, action);
        }
    }

    //endregion

    //region Local changes

    /**
     * Stores new check-ins (from the list and from the file written by
     * {@link CheckinSyncServiceAPI#writeCheckInsToFile}) and sends them. Runs on the calling thread.
     */
    public void insertCheckIns(List<ICheckIn> checkIns, Uri checkInsFileUri) {
        // Stored first so the new check-ins are in the pending map before the upload; if the
        // upload fails they stay pending.
        store(merge(checkIns, checkInsFileUri), SyncAction.INSERT);
        uploadPending();
    }

    /**
     * Stores changed check-ins and sends them. Runs on the calling thread.
     *
     * @param forceLocalOverride true to store the given versions as they are; otherwise an edit of a
     *                           copy older than the stored one still wins and takes the stored version.
     */
    public void updateCheckIns(List<ICheckIn> checkIns, Uri checkInsFileUri, boolean forceLocalOverride) {
        // File entries are merged in before the version check, so they get it too.
        List<ICheckIn> toStore = merge(checkIns, checkInsFileUri);
        CheckInsDatabase database = database();
        for (ICheckIn checkIn : toStore) {
            ICheckIn stored = database != null ? database.get(checkIn.getRemoteId()) : null;
            // Stored version 5 and an edit based on version 3 means the edit is stored with
            // version 5. Only a MutableCheckIn can be raised; any other check-in is stored with
            // its own version.
            if (!forceLocalOverride && stored != null && stored.getVersion() > checkIn.getVersion() && checkIn instanceof MutableCheckIn) {
                ((MutableCheckIn) checkIn).setVersion(stored.getVersion());
            }
        }
        store(toStore, SyncAction.UPDATE);
        uploadPending();
    }

    /**
     * Removes the check-ins locally and sends their deletion. Runs on the calling thread.
     */
    public void deleteCheckIns(List<ICheckIn> checkIns, Uri checkInsFileUri) {
        // Deletions go through the same pending map, so they are sent with the next upload.
        store(merge(checkIns, checkInsFileUri), SyncAction.DELETE);
        uploadPending();
    }

    /**
     * Stores a new check-in and queues it for sending (asynchronously).
     *
     * @return false when there was no check-in to store.
     */
    public boolean insert(ICheckIn checkIn) {
        // Rejected at once, because the pending map is keyed by remote id.
        if (checkIn == null || checkIn.getRemoteId() == null) {
            return false;
        }
        final List<ICheckIn> list = Collections.singletonList(checkIn);
        // Returns true as soon as the insert is queued, before it is stored.
        executeAction(() -> insertCheckIns(list, null));
        return true;
    }

    /**
     * Stores a changed check-in and sends it (asynchronously).
     */
    public void update(ICheckIn checkIn, boolean forceLocalOverride) {
        if (checkIn == null) {
            return;
        }
        final List<ICheckIn> list = Collections.singletonList(checkIn);
        // Returns at once; the update and the upload run on the background thread.
        executeAction(() -> updateCheckIns(list, null, forceLocalOverride));
    }

    /**
     * Stores a check-in (asynchronously); with sync it is also sent to the server.
     */
    public void putCheckIns(ICheckIn checkIn, boolean sync) {
        if (checkIn == null) {
            return;
        }
        final List<ICheckIn> list = Collections.singletonList(checkIn);
        executeAction(() -> {
            // With sync the check-in goes through the insert path; without it the row is written
            // and listeners told, but nothing is queued for sending and no event is posted.
            if (sync) {
                insertCheckIns(list, null);
            } else {
                CheckInsDatabase database = database();
                if (database != null) {
                    dispatch(database.put(list), SyncAction.INSERT);
                }
            }
        });
    }

    /**
     * Stores the check-in and sends it at once; the listener learns the stored version.
     */
    public void forceSyncCheckIn(ICheckIn checkIn, OnCheckInForceSyncListener listener) {
        // Captured on the caller's thread, so both results come back there.
        final Handler handler = callerHandler();
        executeAction(() -> {
            try {
                // Stored as UPDATE; store keeps INSERT when an insert of it is still pending.
                store(Collections.singletonList(checkIn), SyncAction.UPDATE);
                // Sends every pending change, not only this one; null means there was no session
                // or the request failed.
                List<ICheckIn> sent = uploadPending();
                ICheckIn result = null;
                if (sent != null) {
                    // The server's answer is searched by remote id; when it appears more than once
                    // the last match wins.
                    for (ICheckIn stored : sent) {
                        if (checkIn.getRemoteId().equals(stored.getRemoteId())) {
                            result = stored;
                        }
                    }
                }
                if (result == null) {
                    // Thrown so that the catch below reports a missing answer as a failure, like
                    // any other error.
                    throw new APIException("Check-in " + checkIn.getRemoteId() + " could not be sent");
                }
                final ICheckIn syncedCheckIn = result;
                handler.post(() -> listener.onCheckInSyncSucceed(syncedCheckIn));
            } catch (Exception e) {
                handler.post(() -> listener.onCheckInSyncFailed(e));
            }
        });
    }

    /**
     * Removes every local check-in, the pending changes and the sync progress (sign out).
     */
    public void clearSyncData() {
        executeAction(() -> {
            // Pending changes are cleared and the file rewritten first, so a later upload finds
            // nothing to send.
            synchronized (mPendingLock) {
                pendingObjects().clear();
                savePendingObjects();
            }
            mSyncTimeScopeService.clear();
            CheckInsDatabase database = database();
            if (database != null) {
                database.clear();
            }
            // Listeners learn that no changes are pending.
            mNotificationsService.dispatchPendingObjectsCountChangedNotification(0);
        });
    }

    /**
     * List entries come before file entries, nulls are dropped and duplicates are kept.
     */
    private static List<ICheckIn> merge(List<ICheckIn> checkIns, Uri checkInsFileUri) {
        List<ICheckIn> all = new ArrayList<>();
        if (checkIns != null) {
            for (ICheckIn checkIn : checkIns) {
                if (checkIn != null) all.add(checkIn);
            }
        }
        if (checkInsFileUri != null) {
            ICheckIn[] fromFile = CheckinSyncServiceAPI.readCheckInsFromFile(checkInsFileUri);
            if (fromFile != null) {
                for (ICheckIn checkIn : fromFile) {
                    if (checkIn != null) all.add(checkIn);
                }
            }
        }
        return all;
    }

    /**
     * Applies the change locally, tells the listeners and queues it for sending.
     */
    private void store(List<ICheckIn> checkIns, SyncAction action) {
        // An empty list changes nothing and sends no notification.
        if (checkIns.isEmpty()) {
            return;
        }
        CheckInsDatabase database = database();
        // Without a database the change is logged and dropped, and nothing is queued.
        if (database == null) {
            Log.e(LOG_TAG, "No check-ins database, " + action + " of " + checkIns.size() + " check-ins dropped");
            return;
        }
        List<ICheckIn> changed;
        // The database returns only the check-ins it actually changed.
        if (action == SyncAction.DELETE) {
            changed = database.delete(checkIns);
        } else {
            changed = database.put(checkIns);
        }
        dispatch(changed, action);
        if (action == SyncAction.DELETE) {
            TellalioEventBus.checkinsGotDeleted(this);
        } else {
            TellalioEventBus.checkinSyncRequired(this);
        }
        int count;
        synchronized (mPendingLock) {
            Map<String, PendingObject> pending = pendingObjects();
            // For DELETE every requested check-in is queued, even one no longer in the table; for
            // the other actions only those written are queued.
            for (ICheckIn checkIn : action == SyncAction.DELETE ? checkIns : changed) {
                // Removing first means a put adds the entry again at the end, so the map order
                // follows the latest change.
                PendingObject previous = pending.remove(checkIn.getRemoteId());
                if (action == SyncAction.DELETE) {
                    // A check-in never sent needs no deletion on the server.
                    if (checkIn.getId() == null && previous != null && previous.action == SyncAction.INSERT) {
                        continue;
                    }
                    // A new model check-in is built from its values and flagged deleted, and that
                    // is what gets sent.
                    CheckIn deleted = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
                    deleted.setDeleted(true);
                    pending.put(checkIn.getRemoteId(), new PendingObject(SyncAction.DELETE, deleted));
                } else {
                    // An update of a check-in whose insert is still pending stays an INSERT, so
                    // the server receives a create.
                    SyncAction pendingAction = previous != null && previous.action == SyncAction.INSERT ? SyncAction.INSERT : action;
                    pending.put(checkIn.getRemoteId(), new PendingObject(pendingAction, checkIn));
                }
            }
            // Every change is written to the file before the lock is released.
            savePendingObjects();
            count = pending.size();
        }
        // Listeners are told the new count after the lock is released.
        mNotificationsService.dispatchPendingObjectsCountChangedNotification(count);
    }

    //endregion

    //region Pending changes

    /**
     * @return the number of local changes not yet sent to the server.
     */
    public int getPendingCheckInsCount() {
        // The first call may read the pending file.
        synchronized (mPendingLock) {
            return pendingObjects().size();
        }
    }

    /**
     * Reads the file once, on first use; call only while holding mPendingLock. A missing or empty
     * file gives an empty map, and after a read error the entries read before it are kept.
     */
    private Map<String, PendingObject> pendingObjects() {
        if (mPendingObjects == null) {
            mPendingObjects = new LinkedHashMap<>();
            File file = CheckinSyncServiceAPI.getPendingSyncObjectsFile();
            if (file != null && file.isFile() && file.length() > 0) {
                try {
                    List<Map<String, Object>> entries = ObjectMapperProvider.getSharedSmileInstance()
                            .readValue(file, new TypeReference<List<Map<String, Object>>>() { });
                    for (Map<String, Object> entry : entries) {
                        @SuppressWarnings("unchecked")
                        CheckIn checkIn = new CheckIn((Map<String, Object>) entry.get("primary"), (Map<String, Object>) entry.get("secondary"));
                        // Each entry holds the action name and the primary and secondary maps
                        // written by savePendingObjects.
                        SyncAction action = SyncAction.valueOf((String) entry.get("action"));
                        mPendingObjects.put(checkIn.getRemoteId(), new PendingObject(action, checkIn));
                    }
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not read the pending check-ins!", t);
                }
            }
        }
        return mPendingObjects;
    }

    /**
     * Rewrites the whole file from the in-memory map; with no file location or a map not read yet,
     * nothing is written.
     */
    private void savePendingObjects() {
        File file = CheckinSyncServiceAPI.getPendingSyncObjectsFile();
        if (file == null || mPendingObjects == null) {
            return;
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        for (PendingObject pendingObject : mPendingObjects.values()) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("action", pendingObject.action.name());
            entry.put("primary", pendingObject.checkIn.getPrimaryValues());
            entry.put("secondary", pendingObject.checkIn.getSecondaryValues());
            entries.add(entry);
        }
        try {
            ObjectMapperProvider.getSharedSmileInstance().writeValue(file, entries);
        } catch (Throwable t) {
            // A write error is logged, and the in-memory map stays as it is.
            Log.e(LOG_TAG, "Could not write the pending check-ins!", t);
        }
    }

    /**
     * Sends the pending changes to the server and stores the versions it answers with. Runs on the
     * calling thread.
     *
     * @return the check-ins the server stored, or null when nothing could be sent.
     */
    private List<ICheckIn> uploadPending() {
        Session session = getSession();
        if (session == null) {
            // Without a session nothing is sent and every change stays pending.
            return null;
        }
        List<ICheckIn> toSend = new ArrayList<>();
        // A snapshot taken under the lock; the request runs outside it, so store can add changes
        // meanwhile.
        synchronized (mPendingLock) {
            for (PendingObject pendingObject : pendingObjects().values()) {
                toSend.add(pendingObject.checkIn);
            }
        }
        if (toSend.isEmpty()) {
            // An empty list, not null, means there was nothing to send.
            return Collections.emptyList();
        }
        CheckIns answer;
        try {
            answer = API.getInstance().callRequest(new CheckInsRequest.Builder()
                    .setSession(session)
                    .setCheckIns(toSend)
                    .build());
        } catch (APIException e) {
            Log.w(LOG_TAG, "Could not send " + toSend.size() + " check-ins", e);
            // On failure every change stays pending, both in memory and in the file.
            return null;
        }
        // A null answer is treated as an empty one.
        List<ICheckIn> sent = answer != null && answer.getCheckIns() != null ? answer.getCheckIns() : new ArrayList<>();
        int count;
        synchronized (mPendingLock) {
            Map<String, PendingObject> pending = pendingObjects();
            for (ICheckIn checkIn : toSend) {
                PendingObject pendingObject = pending.get(checkIn.getRemoteId());
                // A change made while sending stays pending.
                if (pendingObject != null && pendingObject.checkIn == checkIn) {
                    pending.remove(checkIn.getRemoteId());
                }
            }
            savePendingObjects();
            count = pending.size();
        }
        List<ICheckIn> stored = new ArrayList<>();
        for (ICheckIn checkIn : sent) {
            // Deleted check-ins in the answer are not written back, since their rows were already
            // removed.
            if (!checkIn.isDeleted()) {
                stored.add(checkIn);
            }
        }
        CheckInsDatabase database = database();
        if (database != null && !stored.isEmpty()) {
            // The server's versions overwrite the local rows, and listeners hear them as UPDATE.
            dispatch(database.put(stored), SyncAction.UPDATE);
            TellalioEventBus.checkinSyncRequired(this);
        }
        mNotificationsService.dispatchPendingObjectsCountChangedNotification(count);
        // The full answer is returned, deleted check-ins included.
        return sent;
    }

    //endregion

    //region Server pages

    /**
     * Sends the pending changes, then loads the check-ins changed on the server since the last load
     * (the first page when nothing was loaded yet).
     */
    public void loadNewest(OnLoadResultsListener listener) {
        // Captured on the caller's thread, so the loader reports to that looper.
        final Looper looper = callerLooper();
        executeAction(() -> {
            // Local changes are sent before anything is loaded, so the loaded pages include them.
            uploadPending();
            Session session = getSession();
            SyncTimeScope scope = mSyncTimeScopeService.get();
            // A scope still at its starting values (modified-after 0 and timestamp-after
            // Long.MIN_VALUE) with a session starts the first load; otherwise only what changed
            // after modified-after is loaded.
            if (session != null && scope.getModifiedAfter() == 0L && scope.getTimestampAfter() == Long.MIN_VALUE) {
                mSyncLoader.performInitialLoad(PAGE_LIMIT, session, listener, looper);
            } else {
                mSyncLoader.loadNewest(session, PAGE_LIMIT, scope.getModifiedAfter(), looper, listener);
            }
        });
    }

    /**
     * Loads the page of check-ins older than the oldest one loaded.
     */
    public void loadOlder(OnLoadResultsListener listener) {
        final Looper looper = callerLooper();
        executeAction(() -> {
            SyncTimeScope scope = mSyncTimeScopeService.get();
            // Pages go back from timestamp-before, limited to the sync type set in the build
            // config.
            mSyncLoader.loadOlder(getSession(), BuildConfig.CHECK_INS_ONLY_SYNC_TYPE, PAGE_LIMIT, scope.getTimestampBefore(), looper, listener);
        });
    }

    /**
     * @return whether the server may hold older check-ins than those loaded.
     */
    public boolean canLoadOlder() {
        // Reads the stored scope on the calling thread.
        return mSyncTimeScopeService.get().getCanLoadOlder();
    }

    //endregion

    //region Queries

    private <T> void runQuery(final OnQueryResultsListener<T> listener, final QueryCall<T> call) {
        // Captured on the caller's thread before queuing, so the listener is called there.
        final Handler handler = callerHandler();
        executeAction(() -> {
            T result = null;
            try {
                result = call.run();
            } catch (Throwable t) {
                // A failed query is logged, and the listener receives null.
                Log.e(LOG_TAG, "Check-ins query failed!", t);
            }
            final T results = result;
            if (listener != null) {
                handler.post(() -> listener.onQueryResults(results));
            } else if (results instanceof CheckInsCursor) {
                ((CheckInsCursor) results).close();
            }
        });
    }

    private interface QueryCall<T> {
        T run();
    }

    /**
     * Registers the cursor for the changes of the check-ins.
     */
    private CheckInsCursor observed(CheckInsCursor cursor) {
        if (cursor != null) {
            // The cursor hears check-in changes on the main thread.
            mNotificationsService.addOnCheckInsChangeListener(cursor.getObjectDatabaseChangeListener(), mMainHandler);
        }
        return cursor;
    }

    public CheckInsCursor queryCheckInsByType(String type, String subtype) {
        CheckInsDatabase database = database();
        // Runs on the calling thread and blocks until the database is available; null when there
        // is none.
        return database != null ? observed(database.queryByType(type, subtype, null, null, null)) : null;
    }

    public CheckInsCursor queryCheckInsByType(String type, String subtype, Long timestampInDays) {
        CheckInsDatabase database = database();
        if (database == null) return null;
        // A null day queries every day.
        return observed(timestampInDays != null ? database.queryByTypeAndDay(type, subtype, timestampInDays)
                : database.queryByType(type, subtype, null, null, null));
    }

    public CheckInsCursor queryCheckInsByProperty(String property, Object value) {
        CheckInsDatabase database = database();
        return database != null ? observed(database.queryByProperty(property, value)) : null;
    }

    public void queryCheckInsByTypeAsynchronously(String type, OnQueryResultsListener<CheckInsCursor> listener) {
        queryCheckInsByTypeAsynchronously(type, null, listener);
    }

    public void queryCheckInsByTypeAsynchronously(String type, String subtype, OnQueryResultsListener<CheckInsCursor> listener) {
        // The synchronous query runs on the background thread.
        runQuery(listener, () -> queryCheckInsByType(type, subtype));
    }

    /**
     * Check-ins of one day, given as local days since the epoch (all days when null).
     */
    public void queryCheckInsByTypeAsynchronously(String type, String subtype, Long timestampInDays,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        runQuery(listener, () -> queryCheckInsByType(type, subtype, timestampInDays));
    }

    /**
     * Check-ins between two timestamps in milliseconds, given in either order (open when null).
     */
    public void queryCheckInsByTypeAsynchronously(String type, String subtype, Long firstTimestamp, Long secondTimestamp,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        runQuery(listener, () -> {
            CheckInsDatabase database = database();
            return database != null ? observed(database.queryByType(type, subtype, firstTimestamp, secondTimestamp, null)) : null;
        });
    }

    /**
     * Check-ins matching any of the filters ("type" and optional "subtype") between two timestamps in
     * milliseconds, given in either order (open when null).
     */
    public void queryCheckInsByTypesAsynchronously(List<? extends Map<String, String>> typesAndSubtypes, Long firstTimestamp,
                                                   Long secondTimestamp, OnQueryResultsListener<CheckInsCursor> listener) {
        runQuery(listener, () -> {
            CheckInsDatabase database = database();
            return database != null ? observed(database.queryByTypes(typesAndSubtypes, firstTimestamp, secondTimestamp)) : null;
        });
    }

    /**
     * Check-ins of any of the types.
     */
    public void queryCheckInsByTypesAsynchronously(List<String> types, OnQueryResultsListener<CheckInsCursor> listener) {
        List<Map<String, String>> filters = new ArrayList<>();
        // Each type becomes a filter with only "type", so subtypes are not restricted.
        for (String type : types) {
            Map<String, String> filter = new HashMap<>();
            filter.put("type", type);
            filters.add(filter);
        }
        queryCheckInsByTypesAsynchronously(filters, null, null, listener);
    }

    public void queryCheckInsBySubTypeAsynchronously(String subtype, OnQueryResultsListener<CheckInsCursor> listener) {
        // The type is null, so the subtype alone is matched across every type.
        runQuery(listener, () -> queryCheckInsByType(null, subtype));
    }

    public void queryCheckInsByPropertyAsynchronously(String property, Object value, OnQueryResultsListener<CheckInsCursor> listener) {
        runQuery(listener, () -> queryCheckInsByProperty(property, value));
    }

    /**
     * Counts the check-ins of a user ("*" for any), type and subtype between two timestamps.
     */
    public int countCheckinsByTypeAndSubtype(String userId, String type, String subtype, long fromTimestamp, long toTimestamp) {
        CheckInsDatabase database = database();
        if (database == null) {
            return 0;
        }
        // For any user the database counts the rows; for one user every row in range is read and
        // its "user_id" property compared in memory.
        if (userId == null || "*".equals(userId)) {
            return database.count(type, subtype, fromTimestamp, toTimestamp);
        }
        int count = 0;
        CheckInsCursor cursor = database.queryByType(type, subtype, fromTimestamp, toTimestamp, null);
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                ICheckIn checkIn = cursor.getObjectAtPosition(i);
                if (checkIn != null && userId.equals(checkIn.getPropertyAsString("user_id"))) count++;
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Computes the statistics over the check-ins of a type between two timestamps (all when null).
     * The listener gets one value per statistic, null where there were no values.
     */
    public void queryCheckInsStatisticsAsynchronously(Statistic[] statistics, String type, String subtype, Long fromTimestamp,
                                                      Long toTimestamp, OnQueryResultsListener<Number[]> listener) {
        queryCheckInsStatisticsAsynchronously(statistics, type, subtype, fromTimestamp, toTimestamp, null, listener);
    }

    /**
     * As above, counting only the check-ins that carry every one of the tags.
     */
    public void queryCheckInsStatisticsAsynchronously(Statistic[] statistics, String type, String subtype, Long fromTimestamp,
                                                      Long toTimestamp, Collection<String> tags,
                                                      OnQueryResultsListener<Number[]> listener) {
        runQuery(listener, () -> {
            CheckInsDatabase database = database();
            // Without a database each statistic gives null, in an array of the same length.
            return database != null ? database.queryStatistics(statistics, type, subtype, fromTimestamp, toTimestamp, tags)
                    : new Number[statistics != null ? statistics.length : 0];
        });
    }

    /**
     * The months (newest first) holding check-ins that the app's reports cover.
     */
    public void queryMonthAndYearCheckinsAsync(App app, OnQueryResultsListener<List<MonthAndYear>> listener) {
        runQuery(listener, () -> {
            CheckInsDatabase database = database();
            // Timestamps arrive newest first and the set keeps first-seen order, so each month
            // appears once, newest first. Calendar.MONTH counts from 0 for January.
            Set<MonthAndYear> months = new LinkedHashSet<>();
            if (database != null) {
                Calendar calendar = Calendar.getInstance();
                for (Long timestamp : database.queryTimestamps(app.getReportCheckInTypes())) {
                    calendar.setTimeInMillis(timestamp);
                    months.add(new MonthAndYear(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
                }
            }
            return new ArrayList<>(months);
        });
    }

    //endregion

    //region CheckInsFragmentsLoader

    private static PersistentProperties fragmentCache(ICheckIn checkIn) {
        // One properties file per remote id in the fragments directory; null when there is no
        // directory or no remote id.
        File directory = CheckinSyncServiceAPI.getFragmentsDirectory();
        return directory != null && checkIn.getRemoteId() != null
                ? PersistentPropertiesProvider.getInstance(new File(directory, checkIn.getRemoteId())) : null;
    }

    private static void cacheFragment(ICheckIn checkIn, String field, Object value) {
        PersistentProperties cache = fragmentCache(checkIn);
        // Null values are not cached, and the check-in's version is stored beside the field under
        // the version suffix.
        if (cache != null && value != null) {
            cache.putObject(field, value);
            cache.putInt(field + CheckinSyncServiceAPI.FRAGMENT_VERSION_SUFFIX, checkIn.getVersion());
        }
    }

    @Override
    public <T> T loadFragmentPropertyFromCache(ICheckIn checkIn, Class<T> object, String field) {
        // Null when there is no check-in, no remote id or no fragments directory.
        if (checkIn == null || checkIn.getRemoteId() == null || CheckinSyncServiceAPI.getFragmentsDirectory() == null) {
            return null;
        }
        return CheckinSyncServiceAPI.loadCachedFragmentProperty(checkIn, object, field);
    }

    @Override
    public <T> T loadFragmentProperty(ICheckIn checkIn, Class<T> object, String field) throws APIException {
        // Cache first; on a miss this makes a blocking request and then caches the result.
        T cached = loadFragmentPropertyFromCache(checkIn, object, field);
        if (cached != null) {
            return cached;
        }
        T loaded = mApiFragmentLoader.loadFragmentProperty(checkIn, object, field);
        cacheFragment(checkIn, field, loaded);
        return loaded;
    }

    @Override
    public <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn, Class<T> object, String field, API.OnAPIAsyncResponse<T> handler) {
        loadFragmentPropertyAsynchronous(checkIn, object, field, handler, callerHandler());
    }

    @Override
    public <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn, Class<T> object, String field, API.OnAPIAsyncResponse<T> handler,
                                                     Handler runHandler) {
        // A cache hit is posted on runHandler with a null request, and no request is made.
        T cached = loadFragmentPropertyFromCache(checkIn, object, field);
        if (cached != null) {
            if (handler != null) {
                runHandler.post(() -> handler.onAPIRequestSuccess(null, cached));
            }
            return;
        }
        mApiFragmentLoader.loadFragmentPropertyAsynchronous(checkIn, object, field, new API.OnAPIAsyncResponse<T>() {
            @Override
            public void onAPIRequestSuccess(com.tellalio.android.argus.api.request.APIRequest<T> request, T result) {
                // The result is cached before the caller's handler is called.
                cacheFragment(checkIn, field, result);
                if (handler != null) handler.onAPIRequestSuccess(request, result);
            }

            @Override
            public void onAPIRequestFailure(com.tellalio.android.argus.api.request.APIRequest<T> request, APIException exception) {
                if (handler != null) handler.onAPIRequestFailure(request, exception);
            }
        }, runHandler);
    }

    //endregion
}
