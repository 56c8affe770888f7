/*
 * Tests the check-in sync service through the same binding the screens use. Before each test, a
 * user signs up, the service is built, its binder is registered for its component name, and the
 * helper binds and waits for the callback to hand over the service. After each test, the helper
 * unbinds and the service is destroyed. Tests insert, update or delete through the service, read
 * local rows back through asynchronous queries that query() turns into lists, and read the server
 * directly with CheckInsRequest calls. Sending happens in the background, so every server-side or
 * pending-count condition is awaited rather than checked once.
 */
package com.tellalio.android.argus.check_ins.sync;

import static com.tellalio.android.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Check-ins are stored locally by the bound sync service (bound through
 * {@link CheckinsSyncServiceConnectionHelper}, as the screens bind it), answered by queries and
 * statistics, sent to the server (pending until then), and deleted as a deletion on the server.
 */
@RunWith(HostRunner.class)
public class CheckInsSyncServiceTest {
    /**
     * Used for direct server requests and restored as the default session in the pending test.
     */
    private Session session;
    private ServiceController<CheckInsSyncService> controller;
    private CheckinsSyncServiceConnectionHelper helper;
    private CheckInsSyncService service;

    @Before
    public void signInAndBind() throws Exception {
        session = Host.signUp("checkins");

        // The system's part of binding: create the declared service and hand out its binder.
        Application app = RuntimeEnvironment.getApplication();
        // The service is created before onBind is called, and its binder is mapped by component
        // name, so any bind to CheckInsSyncService gets this binder.
        controller = Robolectric.buildService(CheckInsSyncService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class),
                controller.get().onBind(new Intent(app, CheckInsSyncService.class)));

        helper = new CheckinsSyncServiceConnectionHelper(app);
        AtomicReference<CheckInsSyncService> bound = new AtomicReference<>();
        // The connect callback stores the service, and await polls the reference until it is set.
        helper.connect((s, serviceInterface) -> bound.set(s));
        service = await(bound::get);
    }

    @After
    public void unbind() {
        // The helper unbinds before the service is destroyed.
        helper.unbindService();
        controller.destroy();
    }

    @Test
    public void storedCheckInsAreQueriedSummarisedAndSent() {
        // Two weights, 70 and 80, and one glucose value of 5.5 are stored, so the weight query
        // must return exactly two.
        CheckIn light = weight(70);
        CheckIn heavy = weight(80);
        CheckIn other = new CheckIn("glucose");
        other.setValue(5.5);
        assertTrue(service.insert(light));
        assertTrue(service.insert(heavy));
        assertTrue(service.insert(other));

        List<ICheckIn> weights = query(listener -> service.queryCheckInsByTypeAsynchronously("weight", listener));
        assertEquals(2, weights.size());

        AtomicReference<Number[]> stats = new AtomicReference<>();
        // Three statistics over "value" for type weight, with no other filters, come back in array
        // order: average (70+80)/2 = 75, max 80 and min 70; if glucose were counted, the min would
        // be 5.5.
        service.queryCheckInsStatisticsAsynchronously(new Statistic[]{
                new Statistic(StatisticMethod.AVERAGE, StatisticType.VALUE, "value"),
                new Statistic(StatisticMethod.MAX, StatisticType.VALUE, "value"),
                new Statistic(StatisticMethod.MIN, StatisticType.VALUE, "value")
        }, "weight", null, null, null, stats::set);
        Number[] values = await(stats::get);
        assertEquals(75.0, values[0].doubleValue(), 1e-9);
        assertEquals(80.0, values[1].doubleValue(), 1e-9);
        assertEquals(70.0, values[2].doubleValue(), 1e-9);

        // everything was sent: nothing pending, the server holds all three
        await(() -> service.getPendingCheckInsCount() == 0 && serverCheckIns().size() == 3 ? true : null);
    }

    @Test
    public void deletingSendsADeletionNotAnInsert() {
        CheckIn checkIn = weight(72);
        service.insert(checkIn);
        // The server copy must exist before the delete, so the deletion changes a check-in that
        // was already sent.
        await(() -> findOnServer(checkIn.getRemoteId()));

        List<ICheckIn> stored = query(listener -> service.queryCheckInsByTypeAsynchronously("weight", listener));
        // The stored row is deleted inside executeAction with a null second argument.
        service.executeAction(() -> service.deleteCheckIns(Collections.singletonList(stored.get(0)), null));

        // A deletion shows up as the existing server entry flagged deleted; serverCheckIns
        // includes deleted entries, and a count of 1 shows that no new entry was inserted.
        ICheckIn deleted = await(() -> {
            ICheckIn onServer = findOnServer(checkIn.getRemoteId());
            return onServer != null && onServer.isDeleted() ? onServer : null;
        });
        assertEquals(1, serverCheckIns().size());
        assertEquals("weight", deleted.getType());
        assertTrue(query(listener -> service.queryCheckInsByTypeAsynchronously("weight", listener)).isEmpty());
        await(() -> service.getPendingCheckInsCount() == 0 ? true : null);
    }

    @Test
    public void anUpdateIsStoredAndSentAsTheNextVersion() {
        CheckIn checkIn = weight(72);
        service.insert(checkIn);
        // The test waits for the first server version and for no pending sends before changing the
        // check-in, so the update applies to a check-in that was already sent.
        ICheckIn sent = await(() -> findOnServer(checkIn.getRemoteId()));
        await(() -> service.getPendingCheckInsCount() == 0 ? true : null);

        ICheckIn stored = query(listener -> service.queryCheckInsByTypeAsynchronously("weight", listener)).get(0);
        // The stored row's primary and secondary values are copied into a new CheckIn whose value
        // is then changed to 71.
        CheckIn changed = new CheckIn(stored.getPrimaryValues(), stored.getSecondaryValues());
        changed.setValue(71);
        service.update(changed, false);

        // Waits for a server version higher than the first send; the server still holding one
        // entry shows that the change went out as an update.
        ICheckIn onServer = await(() -> {
            ICheckIn c = findOnServer(checkIn.getRemoteId());
            return c != null && c.getVersion() > sent.getVersion() ? c : null;
        });
        assertEquals(71.0, onServer.getValue(), 1e-9);
        assertEquals(1, serverCheckIns().size());
        List<ICheckIn> local = query(listener -> service.queryCheckInsByTypeAsynchronously("weight", listener));
        assertEquals(1, local.size());
        assertEquals(71.0, local.get(0).getValue(), 1e-9);
    }

    @Test
    public void newestThenOlderPagesAreLoadedFromTheServer() throws Exception {
        // 55 check-ins made on another device: more than one page of 50
        List<ICheckIn> elsewhere = new java.util.ArrayList<>();
        // Starts 100 hours ago with hourly steps, so the 55 timestamps run up to 46 hours before
        // now, all in the past and all distinct.
        long start = System.currentTimeMillis() - 100L * 3600_000;
        for (int i = 0; i < 55; i++) {
            // Values run from 60 to 114.
            CheckIn checkIn = weight(60 + i);
            checkIn.setTimestamp(start + i * 3600_000L);
            elsewhere.add(checkIn);
        }
        // Posted straight to the server, bypassing the local store, as if recorded on another
        // device.
        API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(session).setCheckIns(elsewhere).build());

        AtomicReference<Object> newest = new AtomicReference<>();
        // The listener stores either the result or the exception, so the instanceof check fails on
        // an error.
        service.loadNewest(loadListener(newest));
        assertTrue(await(newest::get) instanceof CheckIns);
        List<ICheckIn> firstPage = query(listener -> service.queryCheckInsByTypeAsynchronously("weight", listener));
        // The first load stores 50 of the 55 and reports more to load; loading older pages brings
        // the total to 55 and then reports none left.
        assertEquals(50, firstPage.size());
        assertTrue(service.canLoadOlder());

        AtomicReference<Object> older = new AtomicReference<>();
        service.loadOlder(loadListener(older));
        assertTrue(await(older::get) instanceof CheckIns);
        assertEquals(55, query(listener -> service.queryCheckInsByTypeAsynchronously("weight", listener)).size());
        assertFalse(service.canLoadOlder());
    }

    /**
     * Both outcomes go into the same reference, so an await on it ends on success or failure
     * alike.
     */
    private static CheckInsSyncService.OnLoadResultsListener loadListener(AtomicReference<Object> result) {
        return new CheckInsSyncService.OnLoadResultsListener() {
            @Override
            public void onLoadResultsSuccess(CheckInsRequest request, CheckIns checkIns) {
                result.set(checkIns);
            }

            @Override
            public void onLoadResultsFailure(CheckInsRequest request, APIException exception) {
                result.set(exception);
            }
        };
    }

    @Test
    public void aChangeMadeWithoutASessionStaysPendingUntilItCanBeSent() {
        // With no default session the insert cannot be sent, so it must stay pending with a count
        // of 1.
        SessionController.setDefaultSession(null);
        CheckIn checkIn = weight(90);
        service.insert(checkIn);
        assertEquals(1, (int) await(() -> service.getPendingCheckInsCount() == 1 ? 1 : null));

        // The server still lacks the check-in right after the session comes back; the test expects
        // it to arrive only once loadNewest is called.
        SessionController.setDefaultSession(session);
        assertNull(findOnServer(checkIn.getRemoteId()));
        service.loadNewest(null);
        await(() -> findOnServer(checkIn.getRemoteId()));
        // the server holds it before the app has read the answer: wait for the app to take it off the pending list
        await(() -> service.getPendingCheckInsCount() == 0 ? true : null);
    }

    @Test
    public void dayStatisticsAreTakenOverTheDailySumsWithinTheSpan() {
        // Two minutes ago, so the timestamp one minute later is still in the past; yesterday is 24
        // hours back and lastWeek is 7 days back.
        long today = System.currentTimeMillis() - 120_000;
        long yesterday = today - 24L * 3600 * 1000;
        long lastWeek = today - 7L * 24 * 3600 * 1000;
        service.insert(steps(today, 1000));
        service.insert(steps(today + 60_000, 2000));
        service.insert(steps(yesterday, 4000));
        service.insert(steps(lastWeek, 9000));
        await(() -> service.getPendingCheckInsCount() == 0 ? true : null);

        AtomicReference<Number[]> stats = new AtomicReference<>();
        // The span runs from one hour before yesterday to one hour after today, which leaves out
        // lastWeek's 9000. The daily sums are 1000+2000 = 3000 for today and 4000 for yesterday,
        // giving a DAY average of 3500, a DAY max of 4000 and a VALUE sum of 7000.
        service.queryCheckInsStatisticsAsynchronously(new Statistic[]{
                new Statistic(StatisticMethod.AVERAGE, StatisticType.DAY, "value"),
                new Statistic(StatisticMethod.MAX, StatisticType.DAY, "value"),
                new Statistic(StatisticMethod.SUM, StatisticType.VALUE, "value")
        }, "steps", null, yesterday - 3600_000, today + 3600_000, stats::set);
        Number[] values = await(stats::get);
        assertEquals(3500.0, values[0].doubleValue(), 1e-9);
        assertEquals(4000.0, values[1].doubleValue(), 1e-9);
        assertEquals(7000.0, values[2].doubleValue(), 1e-9);
    }

    private static CheckIn steps(long timestamp, double count) {
        CheckIn checkIn = new CheckIn("steps");
        checkIn.setTimestamp(timestamp);
        checkIn.setValue(count);
        return checkIn;
    }

    private static CheckIn weight(double kg) {
        CheckIn checkIn = new CheckIn("weight");
        checkIn.setValue(kg);
        return checkIn;
    }

    /**
     * Lets each query call be passed to query() with a listener that query() supplies.
     */
    private interface Query {
        void run(CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener);
    }

    /**
     * Waits for the cursor, copies every position into an array and closes the cursor in finally,
     * even if reading fails; the returned list has a fixed size.
     */
    private static List<ICheckIn> query(Query query) {
        AtomicReference<CheckInsCursor> result = new AtomicReference<>();
        query.run(result::set);
        CheckInsCursor cursor = await(result::get);
        try {
            ICheckIn[] checkIns = new ICheckIn[cursor.getCount()];
            for (int i = 0; i < checkIns.length; i++) {
                checkIns[i] = cursor.getObjectAtPosition(i);
            }
            return Arrays.asList(checkIns);
        } finally {
            cursor.close();
        }
    }

    /** The user's check-ins on the server, deleted ones included, as the sync requests read them. */
    private List<ICheckIn> serverCheckIns() {
        try {
            // includeDeleted makes deleted entries visible, and a null list is returned as an
            // empty one.
            CheckIns answer = API.getInstance().callRequest(new CheckInsRequest.Builder()
                    .setSession(session)
                    .setIncludeDeleted(true)
                    .build());
            return answer.getCheckIns() != null ? answer.getCheckIns() : Collections.emptyList();
        } catch (APIException e) {
            // API failures are rethrown as an unchecked AssertionError, so this method can be
            // called inside await lambdas.
            throw new AssertionError(e);
        }
    }

    /**
     * Searches the server list linearly by remote id and returns null when there is no match,
     * which keeps an await waiting.
     */
    private ICheckIn findOnServer(String remoteId) {
        for (ICheckIn checkIn : serverCheckIns()) {
            if (remoteId.equals(checkIn.getRemoteId())) return checkIn;
        }
        return null;
    }
}
