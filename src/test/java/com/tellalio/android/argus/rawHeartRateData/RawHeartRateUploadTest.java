/*
 * Checks the research upload of raw heart-rate data, both directly through the uploader and
 * through the measurement controller, with StandInServerRecords switching the research store down
 * and back up. While the store is down, a measurement's raw data stays in RawHeartRateFileStorage.
 * A later measurement with no raw data of its own sends the queued data and empties the storage.
 * The @After method brings the store back up, so a failed test cannot leave it down for later
 * tests.
 */
package com.tellalio.android.argus.rawHeartRateData;

import static com.tellalio.android.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata;
import com.tellalio.android.instantheartrate.StandInServerRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * A measurement's raw waveform goes to the research store through the research uploader; an upload that
 * fails is queued and sent with the next check-in the app stores.
 */
@RunWith(HostRunner.class)
public class RawHeartRateUploadTest {
    /**
     * Eight fixed bytes. Storage lookups use contains against this instance, so the restored data
     * must compare equal to it.
     */
    private static final RawHeartRateData RAW = new RawHeartRateData(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});

    @After
    public void bringTheStoreBack() throws Exception {
        StandInServerRecords.setResearchStoreDown(false);
    }

    @Test
    public void theRawWaveformIsUploadedForResearch() throws Exception {
        AtomicReference<String> name = new AtomicReference<>();
        // A failure stores a message, which then fails the startsWith check and shows the error.
        new RawHeartRateDataUploaderImpl().saveRawData(RAW).subscribe(name::set, e -> name.set("failed: " + e));
        String uploaded = await(name::get);
        assertTrue(uploaded, uploaded.startsWith("ihr3/"));
        assertTrue(StandInServerRecords.researchUploads().contains(uploaded));
    }

    @Test
    public void aFailedUploadIsQueuedAndSentWithTheNextCheckIn() throws Exception {
        Host.signUp("raw");
        // The sync jobs are installed so that stored check-ins are actually sent.
        SyncJobs.install();
        StandInServerRecords.setResearchStoreDown(true);
        // The uploads taken before the measurement prove that none were added while the store was
        // down.
        List<String> before = StandInServerRecords.researchUploads();
        RawHeartRateStorage storage = new RawHeartRateFileStorage();

        measure(RAW);
        // the measurement's own check-in is stored and sent while the store is still down: the upload stays queued
        assertNotNull(Host.awaitStartedActivity(10_000));
        // Finding the raw data in file storage means the failed upload was queued.
        await(() -> storage.restoreAllRawDataOrDefault().getList().contains(RAW) ? true : null);
        assertEquals(before, StandInServerRecords.researchUploads());

        StandInServerRecords.setResearchStoreDown(false);
        // A null raw value means only the new check-in can trigger the send of the queued data.
        measure(null);
        await(() -> {
            try {
                // researchUploads throws a checked exception, which is rethrown inside the lambda
                // as an AssertionError.
                return StandInServerRecords.researchUploads().size() > before.size() ? true : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Once the data has been sent, the queue must be empty.
        await(() -> storage.restoreAllRawDataOrDefault().getList().isEmpty() ? true : null);
    }

    /** A measurement handled as the measuring screen hands it over (raw data or none). */
    private static void measure(RawHeartRateData raw) {
        // The application is wrapped in a fresh ContextWrapper, and the metadata carries the raw
        // data last.
        new HeartRate2020MeasurementController(new ContextWrapper(RuntimeEnvironment.getApplication()))
                .handleHeartRateMeasurement(new HeartRateScanningMetadata(15.0, 72.0,
                        new ArrayList<>(Arrays.asList(0.1, 0.5, 0.2)), raw));
    }
}
