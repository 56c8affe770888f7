/*
 * Sends check-ins through CheckInsRequest.Builder and reads them back by type. The same request
 * class serves uploads (setCheckIns) and queries (setType, setIncludeDeleted). A fresh account
 * keeps the data apart from other tests, and its session is made the default before the first
 * request. A deletion is uploaded as the stored check-in with its deleted flag set, then queried
 * both with and without deleted records.
 */
package com.tellalio.android.argus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.host.HostRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Check-ins sent to the stand-in come back, parsed into check-ins, as the sync asks for them. */
@RunWith(HostRunner.class)
public class CheckInsRequestTest {

    @Test
    public void uploadedCheckInsComeBackFilteredAndADeletionHidesOne() throws Exception {
        API api = API.getInstance();
        Session session = api.callRequest(new SignRequest("sync-" + UUID.randomUUID() + "@example.test", "secret1", SignRequest.Mode.UP));
        SessionController.setDefaultSession(session);

        // Two check-ins of different types are uploaded together; only the weight one should match
        // the later type filter.
        CheckIn weight = new CheckIn("weight");
        weight.setValue(72.5);
        CheckIn water = new CheckIn("drink", "water");
        api.callRequest(new CheckInsRequest.Builder().setSession(session)
                .setCheckIns(Arrays.<ICheckIn>asList(weight, water)).build());

        List<ICheckIn> weights = api.callRequest(new CheckInsRequest.Builder().setSession(session).setType("weight").build()).getCheckIns();
        assertEquals(1, weights.size());
        CheckIn stored = (CheckIn) weights.get(0);
        // The remote id the check-in already had before upload survives the round trip, and the
        // stored record carries the owner's user id.
        assertEquals(weight.getRemoteId(), stored.getRemoteId());
        assertEquals(72.5, stored.getValue(), 1e-9);
        assertEquals(session.getUserId(), stored.getUserId());

        // Marking the check-in deleted and uploading it again updates the record rather than
        // removing it, as the includeDeleted query then shows.
        stored.setDeleted(true);
        api.callRequest(new CheckInsRequest.Builder().setSession(session)
                .setCheckIns(Collections.<ICheckIn>singletonList(stored)).build());

        assertTrue(api.callRequest(new CheckInsRequest.Builder().setSession(session).setType("weight").build()).getCheckIns().isEmpty());
        // setIncludeDeleted(true) brings the record back, still flagged as deleted.
        CheckIns withDeleted = api.callRequest(new CheckInsRequest.Builder().setSession(session).setType("weight").setIncludeDeleted(true).build());
        assertTrue(withDeleted.getCheckIns().get(0).isDeleted());
    }
}
