package com.tellalio.android.argus.check_ins.sync

import android.os.Handler
import android.os.Looper
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIns
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.CheckInsRequest
import com.tellalio.android.argus.check_ins.CheckInsDatabase
import com.tellalio.android.argus.check_ins.CheckInsDatabaseProvider
import com.tellalio.android.argus.utils.Log
import java.util.LinkedList
import java.util.concurrent.ExecutorService

/**
 * Loads check ins in background, saves them into the database and notifies listeners of the changes.
 */
class CheckInsSyncLoader
/**
 * Constructor.
 *
 * @param executorService executor that runs the load tasks.
 * @param syncTimeScopeService service for managing the time scope of already loaded check-ins.
 * @param checkInsNotificationsService object for dispatching notifications to objects
 * that listen for check-ins' changes.
 * @param checkInsDatabaseProvider object allowing access to the check ins database.
 */
constructor(
        private val executorService: ExecutorService,
        private val syncTimeScopeService: SyncTimeScopeService,
        private val checkInsNotificationsService: CheckInsNotificationsService,
        private val checkInsDatabaseProvider: CheckInsDatabaseProvider) {

    private val LOG_TAG = CheckInsSyncLoader::class.java.simpleName

    /**
     * Performs initial load of check ins.
     *
     * @param limit amount of check ins to load.
     * @param session API session needed to get the check ins.
     * @param onLoadResultsListener listener for load's result.
     * @param looper looper which will deliver the call to onLoadResultsListener.
     */
    fun performInitialLoad(
            limit: Int,
            session: Session,
            onLoadResultsListener: OnLoadResultsListener?,
            looper: Looper) {
        val request = CheckInsRequestFactory.createInitialLoad(session, limit)
        val runnable = InitialLoadCheckInsRunnable(request, onLoadResultsListener, looper)
        executorService.execute(runnable)
    }

    /**
     * Loads check ins from the server.
     *
     * @param session session or null if there is no session.
     * @param looper the looper to deliver the call to onLoadResultsListener.
     * @param onLoadResultsListener listener that will be notified with the result of the operation.
     */
    fun load(session: Session?, looper: Looper, onLoadResultsListener: OnLoadResultsListener?) {
        if (session == null) {
            onSessionNull(onLoadResultsListener)
            return
        }

        val request = CheckInsRequest.Builder()
                .setSession(session)
                .setType(BuildConfig.CHECK_INS_ONLY_SYNC_TYPE)
                .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE)
                .setIncludeDeleted(true)
                .setModifiedAfter(0)
                .build()

        val runnable = LoadNewerCheckInsRunnable(request, onLoadResultsListener, looper)
        executorService.execute(runnable)
    }

    /**
     * Loads newer check ins from the server.
     *
     * @param session API session needed to get the check ins.
     * @param limit amount of check ins to load.
     * @param modifiedAfter only check ins modified after this time are loaded.
     * @param looper Looper which will notify onLoadResultsListener of the result.
     * @param onLoadResultsListener listener for load's result.
     */
    fun loadNewest(
            session: Session?,
            limit: Int,
            modifiedAfter: Long,
            looper: Looper,
            onLoadResultsListener: OnLoadResultsListener?) {

        if (session == null) {
            onSessionNull(onLoadResultsListener)
            return
        }

        val request = CheckInsRequest.Builder()
                .setSession(session)
                .setType(BuildConfig.CHECK_INS_ONLY_SYNC_TYPE)
                .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE)
                .setIncludeDeleted(true)
                .setLimit(limit)
                .setModifiedAfter(modifiedAfter)
                .build()

        val runnable = LoadNewerCheckInsRunnable(request, onLoadResultsListener, looper)
        executorService.execute(runnable)
    }

    /**
     * Loads older check ins from the server.
     *
     * @param session session to use for loading check ins.
     * @param types types of check ins to load.
     * @param limit maximum amount of check ins to load.
     * @param timestampBefore only check ins with a timeStamp before this one are loaded.
     * @param looper Looper which will notify onLoadResultsListener of the result.
     * @param onLoadResultsListener listener for load's result.
     */
    fun loadOlder(
            session: Session?,
            types: String?,
            limit: Int,
            timestampBefore: Long,
            looper: Looper,
            onLoadResultsListener: OnLoadResultsListener?) {

        if (session == null) {
            onSessionNull(onLoadResultsListener)
            return
        }

        // Older loads use the given types and do not ask for deleted check-ins or a modifiedAfter
        // bound.
        val request = CheckInsRequest.Builder()
                .setSession(session)
                .setType(types)
                .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE)
                .setLimit(limit)
                .setTimestampBefore(timestampBefore)
                .build()

        val runnable = LoadOlderCheckInsRunnable(request, onLoadResultsListener, looper)
        executorService.execute(runnable)
    }

    // No request was built, so the failure is reported with a null request.
    private fun onSessionNull(onLoadResultsListener: OnLoadResultsListener?) {
        val e = APIException("Could not download check ins - no active session!")
        Log.w(LOG_TAG, "Could not download check ins - no active session!", e)
        onLoadResultsListener?.onLoadResultsFailure(null, e)
    }

    // Each instance runs twice. On the executor, with mDeliveryMode false, it downloads, saves and
    // dispatches. It is then posted to mLooper, where mDeliveryMode is true and it only hands the
    // stored result to the listener.
    private abstract inner class LoadCheckInsRunnable(
            internal val mRequest: CheckInsRequest, internal val mOnLoadResultsListener: OnLoadResultsListener?, looper: Looper?) : Runnable {

        internal var mSuccess: CheckIns? = null
        internal var mFailure: APIException? = null
        internal var mDeliveryMode = false
        internal var mLooper: Looper

        init {
            // A null looper falls back to the main looper, so results are always delivered on some
            // looper thread.
            this.mLooper = looper ?: Looper.getMainLooper()
        }

        override fun run() {
            if (mDeliveryMode) {
                if (mOnLoadResultsListener != null) {
                    // A recorded failure wins over a result. If neither was recorded, the listener
                    // still gets a failure.
                    if (mFailure != null) {
                        mOnLoadResultsListener.onLoadResultsFailure(mRequest, mFailure as APIException)
                    } else if (mSuccess != null) {
                        mOnLoadResultsListener.onLoadResultsSuccess(mRequest, mSuccess as CheckIns)
                    } else {
                        mOnLoadResultsListener.onLoadResultsFailure(mRequest, APIException(UnknownError()))
                    }
                }
            } else {
                try {
                    mSuccess = API.getInstance().callRequest(mRequest) as CheckIns
                    var downloadedCheckIns: MutableList<ICheckIn>? = null

                    var savedCheckIns: MutableList<ICheckIn>?
                    val database: CheckInsDatabase?
                    synchronized(this@CheckInsSyncLoader) {
                        val syncTimeScope = syncTimeScopeService.get()

                        database = checkInsDatabaseProvider.requestDatabaseBlocking()

                        // With no database, downloadedCheckIns stays null. Nothing is saved or
                        // dispatched, but the listener is still told of success.
                        if (database != null) {
                            downloadedCheckIns = mSuccess!!.checkIns
                            if (downloadedCheckIns != null) {
                                // An empty download is treated as no data: the scope is not
                                // updated and nothing is written or dispatched.
                                if (downloadedCheckIns!!.isEmpty()) {
                                    downloadedCheckIns = null
                                } else if (syncTimeScope != null) {
                                    updateSyncTimeScope(syncTimeScope, mSuccess!!)
                                }
                            }
                        }
                    }

                    if (downloadedCheckIns != null) {
                        val deleteList = LinkedList<ICheckIn>()
                        val putList = LinkedList<ICheckIn>()

                        for (checkIn in downloadedCheckIns!!) {
                            // Check-ins flagged deleted are removed from the database and the rest
                            // are stored, so one response can both add and remove rows.
                            if (checkIn.isDeleted) {
                                deleteList.add(checkIn)
                            } else {
                                putList.add(checkIn)
                            }
                        }

                        val dispatchList = LinkedList<ICheckIn>()

                        if (!putList.isEmpty()) {
                            savedCheckIns = database?.put(putList)
                            // A size mismatch is only logged. Only the rows the database returned
                            // are dispatched.
                            if (savedCheckIns == null || savedCheckIns.size != putList.size) {
                                Log.w(LOG_TAG, "Could not put data into database!\nDownloaded data:\n" + putList + "\n\nSaved data:\n" + savedCheckIns)
                            }

                            if (savedCheckIns != null) {
                                dispatchList.addAll(savedCheckIns)
                            }
                        }

                        if (!deleteList.isEmpty()) {
                            savedCheckIns = database!!.delete(deleteList)

                            if (savedCheckIns.size != deleteList.size) {
                                Log.w(LOG_TAG, "Could not delete data from database!\nDownloaded data:\n" + deleteList + "\n\nSaved data:\n" + savedCheckIns)
                            }

                            dispatchList.addAll(savedCheckIns)
                        }

                        if (!dispatchList.isEmpty()) {
                            val localDispatchList = checkInsNotificationsService.newLocalDispatchList()
                            // Saved and deleted check-ins are dispatched together, both under
                            // INSERT.
                            checkInsNotificationsService.dispatchNotification(localDispatchList, dispatchList, SyncAction.INSERT)
                        }
                    }
                } catch (e: APIException) {
                    mFailure = e
                    Log.w(LOG_TAG, "API error while downloading data!", e)
                } catch (t: Throwable) {
                    mFailure = APIException(t)
                    Log.w(LOG_TAG, "Unknown error while downloading data!", t)
                }

                // This must be set before posting, so the second run delivers the result instead
                // of loading again. Without a listener nothing is posted.
                mDeliveryMode = true

                if (mOnLoadResultsListener != null) {
                    val handler = Handler(mLooper)
                    handler.post(this)
                }
            }
        }

        protected abstract fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns)
    }

    private inner class LoadNewerCheckInsRunnable(request: CheckInsRequest, onLoadResultsListener: OnLoadResultsListener?, looper: Looper)
        : LoadCheckInsRunnable(request, onLoadResultsListener, looper) {

        /**
         * Only modifiedAfter moves forward; the timestamp bounds and canLoadOlder are kept. For
         * example, an old value of 100 with check-ins modified at 90, 150 and null gives 150.
         */
        override fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns) {
            //We need to find new value for modifiedAfter parameter that
            //will be used to continue the sync process.
            var newModifiedAfterParameter = oldSyncTimeScope.modifiedAfter
            for (checkIn in checkIns.checkIns!!) {
                val modified = checkIn.modified
                if (modified != null && modified > newModifiedAfterParameter) {
                    newModifiedAfterParameter = modified
                }
            }

            val newSyncTimeScope =
                    SyncTimeScope(oldSyncTimeScope.timestampBefore,
                            oldSyncTimeScope.timestampAfter, newModifiedAfterParameter, oldSyncTimeScope.canLoadOlder)

            syncTimeScopeService.set(newSyncTimeScope)
        }
    }

    private inner class LoadOlderCheckInsRunnable(request: CheckInsRequest, onLoadResultsListener: OnLoadResultsListener?, looper: Looper) : LoadCheckInsRunnable(request, onLoadResultsListener, looper) {

        override fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns) {
            // Whether still older check-ins exist is taken from this response's hasMore flag.
            val canLoadOlder = if (mSuccess != null) mSuccess!!.hasMore() else null

            var timestampBefore = oldSyncTimeScope.timestampBefore
            var timestampAfter = oldSyncTimeScope.timestampAfter
            // This widens the loaded timestamp window to cover the new page. For example, an old
            // window of 500..800 with stamps 300 and 900 becomes 300..900.
            for (checkIn in checkIns.checkIns!!) {
                val timeStamp = checkIn.timeStamp
                if (timeStamp < timestampBefore) {
                    timestampBefore = timeStamp
                }
                if (timeStamp > timestampAfter) {
                    timestampAfter = timeStamp
                }
            }

            val newSyncTimeScope =
                    SyncTimeScope(timestampBefore, timestampAfter, oldSyncTimeScope.modifiedAfter, canLoadOlder!!)

            syncTimeScopeService.set(newSyncTimeScope)
        }
    }

    // The initial load sets every part of the scope from its response: both timestamp bounds,
    // modifiedAfter and canLoadOlder.
    private inner class InitialLoadCheckInsRunnable(request: CheckInsRequest, onLoadResultsListener: OnLoadResultsListener?, looper: Looper) : LoadCheckInsRunnable(request, onLoadResultsListener, looper) {

        override fun updateSyncTimeScope(oldSyncTimeScope: SyncTimeScope, checkIns: CheckIns) {
            val canLoadOlder = mSuccess!!.hasMore()

            var timestampBefore = oldSyncTimeScope.timestampBefore
            var timestampAfter = oldSyncTimeScope.timestampAfter
            var modifiedAfter = oldSyncTimeScope.modifiedAfter

            for (checkIn in checkIns.checkIns!!) {
                val modified = checkIn.modified
                val timeStamp = checkIn.timeStamp
                if (timeStamp < timestampBefore) {
                    timestampBefore = timeStamp
                }
                if (timeStamp > timestampAfter) {
                    timestampAfter = timeStamp
                }
                if (modified != null && modified > modifiedAfter) {
                    modifiedAfter = modified
                }
            }

            val newSyncTimeScope =
                    SyncTimeScope(timestampBefore, timestampAfter, modifiedAfter, canLoadOlder)

            syncTimeScopeService.set(newSyncTimeScope)
        }
    }
}
