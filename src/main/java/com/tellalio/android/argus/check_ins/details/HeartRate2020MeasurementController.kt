/*
 * Turns a heart-rate reading into a stored, synced check-in and can then open its details screen.
 * Every public handleHeartRateMeasurement overload creates a fresh check-in and funnels into one
 * private eight-argument overload. When raw scan data is present, it is uploaded first. The
 * returned id, or null if the upload fails, then goes into onHandleHeartRateMeasurement. That
 * method fills the check-in, writes the pulse to Google Fit, inserts and force-syncs the check-in
 * through the bound sync service, and only on success runs the follow-up steps. Rx subscriptions
 * are disposed by the context's detach actions when the context is a DisposableView.
 */
package com.tellalio.android.argus.check_ins.details

import android.app.Activity
import android.content.Context

import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.heart_rate_details.HeartRateDetailsActivity
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.rate.RateUsController
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateData
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateDataUploader
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateDataUploaderImpl
import com.tellalio.android.argus.rawHeartRateData.SendRawHeartRateDataFailedUseCase
import com.tellalio.android.argus.rawHeartRateData.SendRawHeartRateDataFailedUseCaseImpl
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableView
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata
import com.tellalio.android.instantheartrate.utils.MeasurementEncoder

import io.reactivex.Single
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.HashMap

class HeartRate2020MeasurementController : HeartRateMeasurementController {

    /**
     * Serves as the Context for services and sync. When a detail result is requested, it is also
     * cast to Activity, so such callers must pass an Activity.
     */
    private val mContextWrapper: Context
    /**
     * Copied onto each new check-in by createCheckIn, but only when it is non-null and non-empty.
     */
    private val mInitialTags: List<String>?
    private var mShowRater: Boolean
    /**
     * Told about the raw data whenever its upload fails, just before the measurement goes on
     * without a raw-data id.
     */
    private val sendRawHeartRateDataFailedUseCase: SendRawHeartRateDataFailedUseCase =
        SendRawHeartRateDataFailedUseCaseImpl()
    private val rawDataUploader: RawHeartRateDataUploader = RawHeartRateDataUploaderImpl()
    /**
     * When false, the sync still runs and onComplete still fires, but the measurement-taken
     * preference is not set and no details screen opens.
     */
    var showDetails = true

    /**
     * Shorthand that keeps details shown and the rater off, with only the tags given.
     */
    constructor(contextWrapper: Context, initialTags: List<String>?) : this(contextWrapper, true, false, initialTags)

    @JvmOverloads
    constructor(contextWrapper: Context,
                showDetails: Boolean = true,
                showRater: Boolean = false,
                initialTags: List<String>? = null) {
        Asserts.assertNotNull("contentWrapper", contextWrapper)
        this.mContextWrapper = contextWrapper
        this.showDetails = showDetails
        this.mShowRater = showRater
        this.mInitialTags = initialTags
    }

    /**
     * Only the value of the given check-in is used, and toInt truncates it, so 72.9 becomes 72. A
     * new check-in is created, and the one passed in is not stored.
     */
    override fun handleHeartRateMeasurement(checkIn: CheckIn) {
        handleHeartRateMeasurement(checkIn.value.toInt())
    }

    /**
     * Runs without raw data, tag, request code or completion callback, so the upload step is
     * skipped.
     */
    private fun handleHeartRateMeasurement(heartRateValue: Int) {
        handleHeartRateMeasurement(heartRateValue, createCheckIn(), emptyList<Double>())
    }

    /**
     * A missing waveform becomes an empty list. Whether rawData is null decides if an upload
     * happens first. No callback is given.
     */
    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata) {
        val checkIn = createCheckIn()
        val waveform: List<Double> = heartRateValue.waveform ?: emptyList()
        handleHeartRateMeasurement(heartRateValue.heartrate.toInt(), checkIn, waveform, heartRateValue.rawData, false, null, null, null)
    }

    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata,
                                            showRater: Boolean,
                                            checkinDetailActivityRequestCode: Int?,
                                            onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?)  {
        // mShowRater is a field, so the new value also holds for later calls on this controller
        // that do not set it.
        mShowRater = showRater
        handleHeartRateMeasurement(heartRateValue, null, checkinDetailActivityRequestCode, onComplete)
    }

    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata,
                                            showRater: Boolean,
                                            tagToSelect: String?,
                                            checkinDetailActivityRequestCode: Int?,
                                            onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?)  {
        mShowRater = showRater
        handleHeartRateMeasurement(heartRateValue, tagToSelect, checkinDetailActivityRequestCode, onComplete)
    }

    /**
     * Same path as the other overloads, except fromSetUp is passed as true and there is no tag or
     * request code.
     */
    override fun handlefromSetUpHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        handleFromSetUpHeartRateMeasurement(heartRateValue, createCheckIn(), onComplete)
    }

    override fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata,
                                            tagToSelect: String?,
                                            checkinDetailActivityRequestCode: Int?,
                                            onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        val checkIn = createCheckIn()
        val waveform: List<Double> = heartRateValue.waveform ?: emptyList()
        handleHeartRateMeasurement(heartRateValue.heartrate.toInt(), checkIn, waveform, heartRateValue.rawData, false, tagToSelect, checkinDetailActivityRequestCode, onComplete)
    }

    private fun handleFromSetUpHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata,
                                                    checkIn: CheckIn, onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        val waveform: List<Double> = heartRateValue.waveform ?: emptyList()
        handleHeartRateMeasurement(heartRateValue.heartrate.toInt(), checkIn, waveform, heartRateValue.rawData, true, null, null, onComplete)
    }

    private fun handleHeartRateMeasurement(heartRateValue: Int, checkIn: CheckIn, waveform: List<Double>) {
        handleHeartRateMeasurement(heartRateValue, checkIn, waveform, null, false, null, null, null)
    }

    /**
     * Central dispatch: with no raw data it goes straight to onHandleHeartRateMeasurement with a
     * null raw-data id, otherwise it uploads first.
     */
    private fun handleHeartRateMeasurement(heartRateValue: Int, checkIn: CheckIn, waveform: List<Double>,
                                           rawData: RawHeartRateData?, fromSetUp: Boolean,
                                           tagToSelect: String?,
                                           checkinDetailActivityRequestCode: Int?,
                                           onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        if(rawData == null) {
            onHandleHeartRateMeasurement(checkIn, heartRateValue, waveform, tagToSelect, checkinDetailActivityRequestCode, fromSetUp, null, onComplete)
        } else {
            saveRawData(rawData, checkIn, heartRateValue, waveform, tagToSelect, checkinDetailActivityRequestCode, fromSetUp, onComplete)
        }
    }

    /**
     * Both the success and error branches continue into onHandleHeartRateMeasurement. A failed
     * upload therefore only loses the raw-data id and still produces a check-in.
     */
    private fun saveRawData(rawData: RawHeartRateData, checkIn: CheckIn, heartRateValue: Int, waveform: List<Double>,
                            tagToSelect: String?,
                            checkinDetailActivityRequestCode: Int?, fromSetUp: Boolean,
                            onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        val disposable = rawDataUploader.saveRawData(rawData)
                .ioSingle()
                .subscribe(
                        { rawDataId ->
                            Log.i(GoogleFitServiceImpl.LOG_TAG, "Research uploaded to $rawDataId")
                            onHandleHeartRateMeasurement(checkIn,
                                    heartRateValue, waveform, tagToSelect, checkinDetailActivityRequestCode, fromSetUp,
                                    rawDataId, onComplete)
                        },
                        { e ->
                            logOnError(RuntimeException("Failed to upload", e))
                            // Reported before the measurement goes on, so the failed raw data is
                            // handed over even if the later sync fails.
                            sendRawHeartRateDataFailedUseCase.onSendRawDataFailed(rawData)
                            onHandleHeartRateMeasurement(checkIn,
                                    heartRateValue, waveform, tagToSelect, checkinDetailActivityRequestCode, fromSetUp, null,
                                    onComplete)
                        }
                )
        // Ties disposal to the view's detach. For any other Context, the subscription is not
        // linked to a lifecycle.
        if (mContextWrapper is DisposableView) {
            (mContextWrapper as DisposableView)
                    .registerDetachAction { disposable.dispose() }
        }
    }
    /**
     * Runs in this order: set the raw-data uri, fill in the check-in, store the pulse to Google
     * Fit, then sync. Everything inside the subscriber runs only after a successful sync.
     */
    private fun onHandleHeartRateMeasurement(checkIn: CheckIn, heartRateValue: Int, waveform: List<Double>,
                                             tagToSelect: String?,
                                             checkinDetailActivityRequestCode: Int?,
                                             fromSetUp: Boolean, rawDataUri: String?,
                                             onComplete: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?) {
        // Null when there was no raw data or when its upload failed.
        checkIn.rawHeartrateUri = rawDataUri
        populateCheckIn(checkIn, heartRateValue, waveform)
        // Runs before the sync starts, so the pulse reaches Google Fit even if the sync later
        // fails.
        storePulseToGoogleFit(heartRateValue)
        val disposableView = if(mContextWrapper is DisposableView) mContextWrapper else null
        val disposable = synchronizeMeasurementRx(checkIn)
                .ioSingle()
                .subscribe(Consumer {
                    // Counted only after the check-in has been inserted and force-synced, using
                    // its remoteId.
                    RateUsController(mContextWrapper).reportSignificantEvent(checkIn.remoteId)
                    if(showDetails) {
                        prefs.isMeasurementTaken = true
                        // A screen opened for result needs both values. For example, tag "rest"
                        // with a null request code falls back to a plain start.
                        if (tagToSelect != null && checkinDetailActivityRequestCode != null) {
                            HeartRateDetailsActivity.startForResult(mContextWrapper as Activity,
                                    checkIn as MutableCheckIn, checkinDetailActivityRequestCode)
                        } else {
                            HeartRateDetailsActivity.start(checkIn as MutableCheckIn)
                        }
                    }

                    // Receives the current mShowRater and the local check-in, not the ICheckIn
                    // that the sync emits. On a sync error only the log runs, and onComplete is
                    // never called.
                    onComplete?.onComplete(mShowRater, checkIn)
                }, { err -> logOnError(err) })

        (disposableView)?.registerDetachAction { disposable.dispose() }
    }


    private val service: GoogleFitService = GoogleFitServiceImpl()

    /**
     * Uses the current time as the sample time, not the time of the scan.
     */
    private fun storePulseToGoogleFit(heartRateValue: Int) {
        if(service.isIntegrationEnabled){
            service.storePulse(System.currentTimeMillis(), heartRateValue.toFloat())
        }else{
            Log.d(GOOGLE_FIT_TAG, "Google Fit tried to log heart rate but integration is off")
        }
    }

    private var prefs: IHRPreferences = IHRPreferencesImpl()

    /**
     * Hands the check-in to the sync API directly, without the Rx flow, the Google Fit store or
     * the follow-up steps.
     */
    override fun synchronizeMeasurement(checkInsFile: CheckIn) {
        CheckinSyncServiceAPI.createOrUpdateCheckin(mContextWrapper, checkInsFile)
    }

    /**
     * Inserts the check-in into the local store and forces its synchronization.
     */
    private fun synchronizeMeasurementRx(checkInsFile: CheckIn): Single<ICheckIn> {
        // Binds to the sync service, inserts the check-in, then waits for the force-sync callback.
        // The Single emits once, either the synced check-in or an error.
        return CheckinsSyncServiceConnectionHelper(mContextWrapper)
            .connect()
            .flatMap { syncServicePair ->
                Single.create<ICheckIn> { emitter ->
                    if (syncServicePair.first.insert(checkInsFile)) {
                        // Only reached after a successful insert. A false insert fails the Single
                        // without trying to sync.
                        syncServicePair.first.forceSyncCheckIn(checkInsFile, object : CheckInsSyncService.OnCheckInForceSyncListener {
                            override fun onCheckInSyncSucceed(checkIn: ICheckIn?) {
                                // A success callback with a null check-in is turned into an error,
                                // so subscribers never get null.
                                if(checkIn != null) {
                                    emitter.onSuccess(checkIn)
                                } else {
                                    val e = RuntimeException("Null checkin after syncing.")
                                    emitter.onError(e)
                                }
                            }

                            override fun onCheckInSyncFailed(exception: Exception) {
                                // Wrapping keeps the Single's error type a RuntimeException,
                                // whatever exception the service reports.
                                val e = RuntimeException(exception)
                                emitter.onError(e)
                            }
                        })
                    } else {
                        emitter.onError(RuntimeException("Checkin failed to be inserted into DB"))
                    }
                }
            }
    }

    /**
     * Each call builds a new "heartrate" check-in and attaches the current user id when the
     * utility can.
     */
    private fun createCheckIn(): CheckIn {
        val checkIn = CheckIn(ACTIVITY_TYPE)
        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn)
        // An empty tag list is skipped, so the check-in's default tags remain.
        if(mInitialTags != null && mInitialTags.isNotEmpty())
        {
            checkIn.tags = mInitialTags
        }
        return checkIn
    }

    /**
     * The attachment payload comes from the shared MeasurementEncoder instance, not from
     * heartRateValue or waveform. Each call replaces the "attachments" property with a
     * single-entry list.
     */
    private fun populateCheckIn(checkIn: CheckIn, heartRateValue: Int, waveform: List<Double>) {
        val attachment = HashMap<String, Any>()
        attachment["name"] = "pulse"
        val encoder = MeasurementEncoder.instance()
        val measurement = encoder.dataAsBase64
        attachment["file"] = measurement

        val attachments = ArrayList<Any>()
        attachments.add(attachment)

        checkIn.setProperty("attachments", attachments)
        checkIn.waveform = waveform
        // Stored as a Double. The value was already truncated to an Int before it reached this
        // point.
        checkIn.value = heartRateValue.toDouble()
    }

    companion object {
        /**
         * Activity type given to every check-in this controller creates.
         */
        private const val ACTIVITY_TYPE = "heartrate"
        private val GOOGLE_FIT_TAG = GoogleFitServiceImpl.LOG_TAG
    }
}
