package com.tellalio.android.argus.check_ins.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.simple.PersistentProperties;
import com.tellalio.android.argus.db.simple.PersistentPropertiesProvider;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * {@link android.app.Service} that exposes the API of the CheckInsSyncService
 * class for the Android world.
 */
public class CheckinSyncServiceAPI extends JobIntentService {
    private static final String LOG_TAG = CheckinSyncServiceAPI.class.getSimpleName();

    /**
     * All work for this service is enqueued under this one job id.
     */
    private static final int FIXED_JOB_ID = 900002;

    /**
     * Appended to a property key to store the check-in version the cached value belongs to. See
     * loadCachedFragmentProperty.
     */
    public static final String FRAGMENT_VERSION_SUFFIX = "_version";


    /**
     * Key on the intent that provides the action to be executed.
     */
    public static final String INTENT_EXTRA_ACTION_TYPE_KEY = "ACTION TYPE";

    /**
     * Key on the intent that provides the {@link
     * ICheckIn} objects.
     */
    public static final String INTENT_EXTRA_CHECK_INS_KEY = "CHECK INS";

    /**
     * Key for a file Uri produced by writeCheckInsToFile. onHandleWork passes it to the sync
     * service alongside any list.
     */
    public static final String INTENT_EXTRA_CHECK_INS_FILE_URI_KEY = "CHECK INS FILE URI KEY";

    /**
     * Key on the intent that provides a single {@link
     * ICheckIn} object.
     */
    public static final String INTENT_EXTRA_CHECK_IN_KEY = "CHECK IN";

    /**
     * Base name of the pending-sync file in the prefs directory. The ".smile" extension is added
     * to it.
     */
    private static final String PERSISTENT_PREFERENCES_SYNC_SERVICE_PENDING_OBJECTS = "CheckInsSyncService-PendingObjectsList";

    /**
     * One lock guards the lazy setup of both sFragmentsDirectory and sPendingSyncObjectsFile.
     */
    private static final Object FRAGMENT_DIRECTORY_LOCK = new Object();
    /**
     * volatile makes the double-checked null tests see a fully published value.
     */
    private static volatile File sFragmentsDirectory = null;
    private static volatile File sPendingSyncObjectsFile = null;

    /**
     * Serialises every cache-file write and read in this process.
     */
    private static Object lock = new Object();

    private CheckinsSyncServiceConnectionHelper helper;

    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_CLEAR_SYNC_DATA = "CLEAR SYNC DATA";

    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_NEWER = "LOAD NEWER";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_OLDER = "LOAD OLDER";

    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT = "INSERT";

    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE = "DELETE";

    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE = "UPDATE";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_UPDATE = "FORCE_UPDATE";

    /**
     * Lazily creates "fragments" under the files directory with owner-only permissions. If setup
     * throws, the field stays null, so this may return null and the next call retries. A directory
     * that mkdirs could not create is still cached, because mkdirs reports failure by returning
     * false.
     */
    public static File getFragmentsDirectory() {
        if (sFragmentsDirectory == null) {
            synchronized (FRAGMENT_DIRECTORY_LOCK) {
                if (sFragmentsDirectory == null) {
                    if (AppContextProvider.getContext() != null) {
                        Context context = AppContextProvider.getContext();
                        File filesDir = context.getFilesDir();
                        try {
                            File fragmentsDirectory = new File(filesDir, "fragments/");
                            fragmentsDirectory.mkdirs();
                            fragmentsDirectory.setWritable(true, true);
                            fragmentsDirectory.setReadable(true, true);
                            fragmentsDirectory.setExecutable(true, true);
                            sFragmentsDirectory = fragmentsDirectory;
                        } catch (Throwable tw) {
                            Log.e(LOG_TAG, "Could not create fragments directory!", tw);
                        }
                    } else {
                        // Fallback when no application context is available.
                        File data = new File("/data/data/com.tellalio.android.caloriesbuddy");
                        File fragmentsDirectory = new File(data, "fragments/");
                        try {
                            fragmentsDirectory.mkdirs();
                            fragmentsDirectory.setWritable(true, true);
                            fragmentsDirectory.setReadable(true, true);
                            fragmentsDirectory.setExecutable(true, true);
                            sFragmentsDirectory = fragmentsDirectory;
                        } catch (Throwable tw) {
                            Log.e(LOG_TAG, "Could not create fragments directory!", tw);
                        }
                    }
                }
            }
        }
        return sFragmentsDirectory;
    }

    /**
     * Same scheme as getFragmentsDirectory, under "prefs", and it also creates the empty file. If
     * createNewFile fails, that is only logged and the File is still cached and returned.
     */
    public static File getPendingSyncObjectsFile() {
        if (sPendingSyncObjectsFile == null) {
            synchronized (FRAGMENT_DIRECTORY_LOCK) {
                if (sPendingSyncObjectsFile == null) {
                    if (AppContextProvider.getContext() != null) {
                        Context context = AppContextProvider.getContext();
                        File filesDir = context.getFilesDir();
                        try {
                            File prefsDirectory = new File(filesDir, "prefs");
                            prefsDirectory.mkdirs();
                            prefsDirectory.setWritable(true, true);
                            prefsDirectory.setReadable(true, true);
                            prefsDirectory.setExecutable(true, true);
                            sPendingSyncObjectsFile = new File(prefsDirectory, PERSISTENT_PREFERENCES_SYNC_SERVICE_PENDING_OBJECTS + ".smile");

                            // Permissions are set only when the file did not exist yet.
                            if (!sPendingSyncObjectsFile.exists()) {
                                if (!sPendingSyncObjectsFile.createNewFile()) {
                                    Log.e(LOG_TAG, "Could not create persistent preferences file!");
                                }
                                sPendingSyncObjectsFile.setWritable(true, true);
                                sPendingSyncObjectsFile.setReadable(true, true);
                                sPendingSyncObjectsFile.setExecutable(true, true);
                            }
                        } catch (Throwable tw) {
                            Log.e(LOG_TAG, "Could not create persistent preferences directory!", tw);
                        }
                    } else {
                        // Fallback when no application context is available.
                        File data = new File("/data/data/com.tellalio.android.caloriesbuddy");
                        File prefsDirectory = new File(data, "prefs");
                        try {
                            prefsDirectory.mkdirs();
                            prefsDirectory.setWritable(true, true);
                            prefsDirectory.setReadable(true, true);
                            prefsDirectory.setExecutable(true, true);
                            sPendingSyncObjectsFile = new File(prefsDirectory, PERSISTENT_PREFERENCES_SYNC_SERVICE_PENDING_OBJECTS + ".smile");
                            if (!sPendingSyncObjectsFile.exists()) {
                                if (!sPendingSyncObjectsFile.createNewFile()) {
                                    Log.e(LOG_TAG, "Could not create persistent preferences file!");
                                }
                                sPendingSyncObjectsFile.setWritable(true, true);
                                sPendingSyncObjectsFile.setReadable(true, true);
                                sPendingSyncObjectsFile.setExecutable(true, true);
                            }
                        } catch (Throwable tw) {
                            Log.e(LOG_TAG, "Could not create persistent preferences directory!", tw);
                        }
                    }
                }
            }
        }
        return sPendingSyncObjectsFile;
    }

    /**
     * Returns the cached value only when its stored version is at least the check-in's version. A
     * missing version key reads as 0. Example: check-in version 3 with cached version 2 gives
     * null; cached version 3 gives the object. The properties file is named after the remote id.
     */
    protected static <T> T loadCachedFragmentProperty(@NonNull ICheckIn checkIn, Class<T> propertyClass, String key) {
        int version = checkIn.getVersion();
        PersistentProperties persistentProperties = PersistentPropertiesProvider.getInstance(new File(CheckinSyncServiceAPI.getFragmentsDirectory(), checkIn
                .getRemoteId()));
        int cachedVersion = persistentProperties
                .getInt(key + CheckinSyncServiceAPI.FRAGMENT_VERSION_SUFFIX, 0);

        if (cachedVersion >= version) {
            // Valid cache.
            return persistentProperties.getObject(key, propertyClass, null);
        } else {
            return null;
        }
    }

    /**
     * Appends, in the set's iteration order, each name the check-in contains. Existing entries are
     * kept and duplicates are not checked.
     */
    protected static void fillListWithPropertiesFromSet(@NonNull ICheckIn checkIn, @NonNull Set<String> propertyNamesSet, List<String>
            propertiesList) {
        for (String propertyName : propertyNamesSet) {
            if (checkIn.containsProperty(propertyName)) {
                propertiesList.add(propertyName);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");
        // Created once per service instance and reused by every onHandleWork call.
        helper = new CheckinsSyncServiceConnectionHelper(this);
    }

    /**
     * This method is a handy wrapper that uses the cache directory
     * for storing checkins objects to pass them to the sync service
     * reliably.
     *
     * @param checkIns The checkins to be written to disk.
     * @return The URI for retrieving them while on the other side
     * of the IPC bridge.
     */
    public static Uri writeCheckInsToFile(ICheckIn[] checkIns) {
        return writeCheckInsToFile(checkIns, null);
    }

    /**
     * This method is a handy wrapper that uses the passed directory
     * for storing checkins objects to pass them to the sync service
     * reliably.
     *
     * @param checkIn           The checkin to be written to disk.
     * @param overrideDirectory An optional override directory; the cache directory is used when null.
     * @return The URI for retrieving them while on the other side
     * of the IPC bridge.
     */
    public static Uri writeCheckInToFile(ICheckIn checkIn, File overrideDirectory) {
        // A null check-in becomes a null array, so the result is null.
        return writeCheckInsToFile(checkIn != null ? new ICheckIn[]{
                checkIn} : null, overrideDirectory);
    }

    /**
     * This method is a handy wrapper that uses the cache directory
     * for storing checkins objects to pass them to the sync service
     * reliably.
     *
     * @param checkIn The checkin to be written to disk.
     * @return The URI for retrieving them while on the other side
     * of the IPC bridge.
     */
    public static Uri writeCheckInToFile(ICheckIn checkIn) {
        return writeCheckInToFile(checkIn, null);
    }

    /**
     * This method is a handy wrapper that uses the passed directory
     * for storing checkins objects to pass them to the sync service
     * reliably.
     *
     * @param checkIns          The checkins to be written to disk.
     * @param overrideDirectory An optional override directory; the cache directory is used when null.
     * @return The URI for retrieving them while on the other side
     * of the IPC bridge.
     */
    public static Uri writeCheckInsToFile(ICheckIn[] checkIns,
                                          File overrideDirectory) {
        // Returns null for a null or empty array, or when the write fails.
        Uri checkInsUri = null;

        if ((checkIns != null) && (checkIns.length > 0)) {
            if (overrideDirectory == null) {
                // Needs a non-null application context here; there is no fallback path.
                overrideDirectory = AppContextProvider
                        .getContext().getCacheDir();
            }

            try {
                // A failure is only logged. The write below then fails and the method returns
                // null.
                overrideDirectory.mkdirs();
            } catch (Throwable tw) {
                Log.w(LOG_TAG, "Could not create directory!", tw);
            }

            // Each call gets a new file named from System.nanoTime().
            File checkInsCacheFile = new File(overrideDirectory, String
                    .format("%d.smile", System.nanoTime()));

            // Write to cache.
            FileOutputStream tempFileStream = null;
            for (ICheckIn checkIn : checkIns) {
                Log.v(LOG_TAG, "Writting checkin type: " + checkIn.getType() + " with id: " + checkIn.getRemoteId());
            }
            try {
                synchronized (lock) {
                    tempFileStream = new FileOutputStream(
                            checkInsCacheFile, false);

                    ObjectMapperProvider.getSharedSmileInstance().writeValue(tempFileStream, checkIns);

                    // Set only after writeValue completes, so a failed write leaves the Uri null.
                    checkInsUri = Uri.fromFile(checkInsCacheFile);
                }
            } catch (Throwable tw) {
                Log.e(LOG_TAG, "Could not write check in to temporary file!", tw);
            } finally {
                // Runs even when opening the stream threw, in which case tempFileStream is still
                // null.
                FileUtils.quietCloseStream(tempFileStream);
                Log.v(LOG_TAG, "Checkin written to file: " + checkInsUri);
            }
        }

        return checkInsUri;
    }

    /**
     * This method is a handy wrapper around the file URI of
     * checkins objects to pass them from the sync service.
     *
     * @param checkInsUri The URI.
     * @return The checkins, if valid and available exist.
     */
    public static ICheckIn[] readCheckInsFromFile(Uri checkInsUri) {
        ICheckIn[] checkIns = null;

        // Only "file" Uris are accepted. Anything else returns null without touching disk.
        if ((checkInsUri == null) || !"file".equals
                (checkInsUri.getScheme())) {

            return null;
        }

        File cacheFile = new File(checkInsUri.getPath());
        FileInputStream tempFileStream = null;
        try {
            synchronized (lock) {
                tempFileStream = new FileInputStream(cacheFile);

                // The data is always read back as CheckIn[], whatever ICheckIn types were written.
                checkIns = ObjectMapperProvider.getSharedSmileInstance().readValue(tempFileStream,
                        CheckIn[].class);

                // Just in case.
                try {
                    // Reached only after a successful read, so a file that fails to parse is kept.
                    // A Uri can be consumed only once.
                    cacheFile.delete();
                } catch (Throwable tw) {
                    // Not a problem, worst case scenario, it will be overwritten next time.
                }
            }
        } catch (Throwable tw) {
            Log.e(LOG_TAG, "Could not read check ins from file!", tw);
        } finally {
            FileUtils.quietCloseStream(tempFileStream);
        }

        return checkIns;
    }

    /**
     * This method starts the sync process.
     *
     * @param context The context used for the execution.
     * @param extras  The additional info necessary to execute the
     *                sync event.
     */
    public static void start(Context context, Bundle extras) {
        Intent serviceIntent = new Intent();
        // extras must be non-null.
        serviceIntent.putExtras(extras);
        JobIntentService.enqueueWork(context, CheckinSyncServiceAPI.class, FIXED_JOB_ID, serviceIntent);
    }

    /**
     * Prepares the extras Bundle for inserting or updating a checkin
     * in the remote database.
     *
     * @param context The context to start the service.
     * @param checkIn The checkin.
     */
    public static void createOrUpdateCheckin(Context context,
                                             ICheckIn checkIn) {
        Bundle insertExtra = new Bundle();
        // A check-in carrying an "id" property is sent as UPDATE; otherwise it is sent as INSERT.
        final String action = checkIn.containsProperty("id") ? INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE : INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT;
        insertExtra.putString(INTENT_EXTRA_ACTION_TYPE_KEY, action);

        insertExtra.putParcelable(INTENT_EXTRA_CHECK_IN_KEY, checkIn);
        Log.d(LOG_TAG, "Action " + action + " requested from checkin via createOrUpdate");
        CheckinSyncServiceAPI.start(context, insertExtra);
    }


    /**
     * Prepares the extras Bundle for updating a checkin in
     * the remote database.
     *
     * @param context The context to start the service.
     * @param checkIn The checkin.
     */
    public static void updateCheckin(Context context,
                                     ICheckIn checkIn) {
        Bundle updateExtra = new Bundle();
        updateExtra.putString(INTENT_EXTRA_ACTION_TYPE_KEY,
                INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE);

        updateExtra.putParcelable(INTENT_EXTRA_CHECK_IN_KEY,
                checkIn);
        CheckinSyncServiceAPI.start(context, updateExtra);
    }

    /**
     * Prepares the extras Bundle for inserting checkins into
     * the remote database.
     *
     * @param context The context to start the service.
     * @param checkIn The checkin.
     */
    public static void insertCheckin(Context context,
                                     ICheckIn checkIn) {
        Log.d(LOG_TAG, "Checkins insert requested from checkin");
        Bundle insertExtra = new Bundle();
        insertExtra.putString(INTENT_EXTRA_ACTION_TYPE_KEY,
                INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT);

        insertExtra.putParcelable(INTENT_EXTRA_CHECK_IN_KEY,
                checkIn);
        CheckinSyncServiceAPI.start(context, insertExtra);
    }

    /**
     * Prepares the extras Bundle for inserting checkins into
     * the remote database.
     *
     * @param context  The context to start the service.
     * @param checkins The checkins to insert.
     */
    public static void insertCheckin(Context context,
                                     Uri checkins) {
        Bundle insertExtra = new Bundle();
        // checkins must be non-null; toString is called before anything else.
        Log.d(LOG_TAG, "Checkins insert requested from uri: " + checkins.toString());
        insertExtra.putString(INTENT_EXTRA_ACTION_TYPE_KEY,
                INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT);

        insertExtra.putParcelable(INTENT_EXTRA_CHECK_INS_FILE_URI_KEY,
                checkins);
        CheckinSyncServiceAPI.start(context, insertExtra);
    }

    /**
     * Prepares the extras Bundle for deleting checkins in
     * the remote database.
     *
     * @param context  The context to start the service.
     * @param checkins The checkins to delete.
     */
    public static void deleteCheckins(Context context,
                                      ICheckIn[] checkins) {
        Bundle deleteExtra = new Bundle();
        deleteExtra.putString(INTENT_EXTRA_ACTION_TYPE_KEY,
                INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE);

        // Sent as a Parcelable array. onHandleWork casts each element back to ICheckIn.
        deleteExtra.putParcelableArray(INTENT_EXTRA_CHECK_INS_KEY,
                checkins);
        CheckinSyncServiceAPI.start(context, deleteExtra);
    }


    /**
     * Saves one dose of a medicine as a "medicine" check-in (now), linked to the medicine by
     * "medicine_id".
     */
    public static void insertMedicineCheckIn(Context context, com.tellalio.android.argus.api.model.UserProfile profile,
                                             com.tellalio.android.argus.medicines.model.DoseOfMedicine dose,
                                             String medicineId) {
        insertCheckin(context, createMedicineCheckIn(profile, dose, medicineId, null, System.currentTimeMillis()));
    }

    /** Saves the doses as "medicine" check-ins taken now, all in one group. */
    public static void insertMedicineCheckInList(Context context, com.tellalio.android.argus.api.model.UserProfile profile,
                                                 List<com.tellalio.android.argus.medicines.model.DoseOfMedicine> doses,
                                                 String groupId) {
        insertMedicineCheckInList(context, profile, doses, groupId, System.currentTimeMillis());
    }

    /** Saves the doses as "medicine" check-ins taken at the timestamp, all in one group. */
    public static void insertMedicineCheckInList(Context context, com.tellalio.android.argus.api.model.UserProfile profile,
                                                 List<com.tellalio.android.argus.medicines.model.DoseOfMedicine> doses,
                                                 String groupId, long timestamp) {
        for (com.tellalio.android.argus.medicines.model.DoseOfMedicine dose : doses) {
            insertCheckin(context, createMedicineCheckIn(profile, dose, dose.getMedicine().id, groupId, timestamp));
        }
    }

    private static CheckIn createMedicineCheckIn(com.tellalio.android.argus.api.model.UserProfile profile,
                                                 com.tellalio.android.argus.medicines.model.DoseOfMedicine dose,
                                                 String medicineId, String groupId, long timestamp) {
        com.tellalio.android.argus.medicines.model.Medicine medicine = dose.getMedicine();
        CheckIn checkIn = new CheckIn("medicine");
        com.tellalio.android.argus.api.model.APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn);
        checkIn.setRemoteId(com.tellalio.android.argus.api.model.APIObjectUtils.generateNewRemoteId());
        checkIn.setTimestamp(timestamp);
        checkIn.setStart(timestamp);
        java.util.TimeZone zone = profile != null ? profile.getTimeZone() : java.util.TimeZone.getDefault();
        checkIn.setTimeZone(zone.getOffset(timestamp) / 3600000f);
        checkIn.setProperty("medicine_id", medicineId);
        checkIn.setProperty("name", medicine.name);
        checkIn.setProperty("units", medicine.units);
        if (medicine.insulin_type != null) {
            checkIn.setProperty("insulin_type", medicine.insulin_type);
        }
        Double value = dose.getDose() != null ? dose.getDose() : medicine.dosage;
        if (value != null) {
            checkIn.setValue(value);
        }
        if (groupId != null) {
            checkIn.setGroupRemoteId(groupId);
        }
        return checkIn;
    }

    /**
     * Prepares the extras Bundle for clearing the sync data.
     *
     * @param context The context to start the service.
     */
    public static void clearSync(Context context) {
        Bundle extras = new Bundle();
        extras.putString(INTENT_EXTRA_ACTION_TYPE_KEY,
                INTENT_EXTRA_ACTION_TYPE_VALUE_CLEAR_SYNC_DATA);

        CheckinSyncServiceAPI.start(context, extras);
    }

    /**
     * Prepares the extra bundle for loading newer checkins
     * from remote data source.
     *
     * @param context The context to start the service.
     */
    public static void loadNewerCheckins(Context context) {
        Bundle extras = new Bundle();
        extras.putString(INTENT_EXTRA_ACTION_TYPE_KEY,
                INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_NEWER);

        CheckinSyncServiceAPI.start(context, extras);
    }

    /**
     * Runs on the JobIntentService worker thread. Clear and load actions need no payload. Insert,
     * delete and update need at least one of a single check-in, an array or a file Uri. An
     * unrecognised action with a payload connects and then does nothing.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.v(LOG_TAG, "onHandleWork()");
        // Guards against null even though the parameter is annotated @NonNull.
        if (intent == null) {
            Log.v(LOG_TAG, "onHandleWork() intent null");
            return;
        }

        String action = intent.getStringExtra
                (CheckinSyncServiceAPI
                        .INTENT_EXTRA_ACTION_TYPE_KEY);

        if (action == null) {
            Log.v(LOG_TAG, "onHandleWork() no action type");
            return;
        }
        Log.v(LOG_TAG, "onHandleWork() action: " + action);
        switch (action) {
            case INTENT_EXTRA_ACTION_TYPE_VALUE_CLEAR_SYNC_DATA:
                // These actions return right after subscribing, and the subscription is not kept.
                this.helper.connect().map(pair -> pair.first).subscribe(CheckInsSyncService::clearSyncData);
                return;
            case INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_NEWER:
                this.helper.connect().map(pair -> pair.first).subscribe(service -> service.loadNewest(null));
                return;
            case INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_OLDER:
                this.helper.connect().map(pair -> pair.first).subscribe(service -> service.loadOlder(null));
                return;
        }

        ICheckIn singleCheckin = intent
                .getParcelableExtra(CheckinSyncServiceAPI
                        .INTENT_EXTRA_CHECK_IN_KEY);

        Parcelable[] parcelableCheckIns = intent
                .getParcelableArrayExtra(CheckinSyncServiceAPI
                        .INTENT_EXTRA_CHECK_INS_KEY);

        Uri checkInsFileUri = intent
                .getParcelableExtra(CheckinSyncServiceAPI
                        .INTENT_EXTRA_CHECK_INS_FILE_URI_KEY);

        final List<ICheckIn> checkInsList;
        final Uri checkInsFileUriObject;
        // Without any payload the action is dropped silently.
        if ((checkInsFileUri == null) && (singleCheckin == null) &&
                (parcelableCheckIns == null)) {
            return;
        }

        if (checkInsFileUri != null) {
            checkInsFileUriObject = checkInsFileUri;
        } else {
            checkInsFileUriObject = null;
        }

        // When both a single check-in and an array are present, they are merged with the single
        // one last.
        if (singleCheckin != null) {
            if (parcelableCheckIns != null) {
                // Build correct array.
                checkInsList = new ArrayList<>(parcelableCheckIns.length + 1);
                for (Parcelable parcelable : parcelableCheckIns) {
                    checkInsList.add((ICheckIn) parcelable);
                }
                checkInsList.add(singleCheckin);
            } else {
                // Arrays.asList gives a fixed-size list, so receivers must not add to or remove
                // from it.
                checkInsList = Arrays.asList(singleCheckin);
            }
        } else if (parcelableCheckIns != null) {
            checkInsList = new ArrayList<>(parcelableCheckIns.length + 1);
            for (Parcelable parcelable : parcelableCheckIns) {
                checkInsList.add((ICheckIn) parcelable);
            }
        } else {
            // The list is null when only a file Uri was given. Both list and Uri are passed on,
            // and either may be null.
            checkInsList = null;
        }

        // Blocks this worker thread until connect() yields the service.
        CheckInsSyncService service = this.helper.connect().blockingGet().first;
        switch (action) {
            case INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT: {
                service.executeAction(() ->
                        service.insertCheckIns(checkInsList,
                                checkInsFileUriObject)
                );
                break;
            }
            case INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE: {
                service.executeAction(() ->
                        service.deleteCheckIns(checkInsList,
                                checkInsFileUriObject));
                break;
            }

            case INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE:
            case INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_UPDATE: {
                // FORCE_UPDATE shares the UPDATE path and differs only by this flag.
                final boolean forceLocalOverrideCheckins = INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_UPDATE.equals(action);
                service.executeAction(() -> service
                        .updateCheckIns(checkInsList,
                                checkInsFileUriObject, forceLocalOverrideCheckins));
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy()");
    }
}
