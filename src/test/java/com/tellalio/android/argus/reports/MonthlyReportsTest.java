/*
 * Drives the monthly report feature end to end against the test host with Robolectric. Before each
 * test a user is signed up and the server's copy of its profile is kept. Each test first sets that
 * user's premium flag on the host, then has PremiumStatusHandler refresh the app's status before
 * any report is asked for. Report requests go through ReportRequester with a callback that drops
 * either the report list or the APIException into one AtomicReference, which the test waits on.
 * The archive is read through ArchivedReportsCollection, whose data watcher flips a second
 * reference once loadLatest has delivered. The screen tests open a menu entry, tap a row and
 * inspect the share chooser Intent that was started.
 */
package com.tellalio.android.argus.reports;

import static com.tellalio.android.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.insights.InsightScreens;
import com.tellalio.android.argus.main_menu.elements.ReportsMenuElement;
import com.tellalio.android.argus.main_menu.elements.WorkoutHistoryMenuElement;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A monthly report is requested (premium only) and then listed among the archived reports
 * with its share link; tapping an archived report on the reports screen shares it.
 */
@RunWith(HostRunner.class)
public class MonthlyReportsTest {
    /**
     * Both are set again in signIn before every test; session names the host user and profile is
     * the owner passed to every report request and archive.
     */
    private Session session;
    private UserProfile profile;

    /**
     * Runs before each test, so every test starts from its own sign-up and the profile the server
     * returns for it.
     */
    @Before
    public void signIn() throws Exception {
        session = Host.signUp("reports");
        profile = API.getInstance().callRequest(new UserProfileRequest(session));
    }

    @Test
    public void aPremiumUserRequestsAReportAndFindsItArchived() throws Exception {
        // The host flag must be set before the handler call below reads it back; in the other
        // order the handler would see the previous status.
        PaidUsers.setPremiumActive(session.getUserId(), true);
        // The handler call runs on a worker thread through blocking, and await waits until it has
        // produced a status.
        PremiumStatus status = await(blocking(() -> new PremiumStatusHandler().checkAndSetUserStatus(session).blockingGet()));
        assertTrue(PremiumStatus.isPremium(status));

        // Receives either the List of reports or the APIException, whichever callback fires; null
        // means no answer has come yet.
        AtomicReference<Object> answer = new AtomicReference<>();
        // Asks for a weight report for the month containing the current time.
        new ReportRequester(App.WEIGHT, new MonthAndYear(System.currentTimeMillis())).requestNewReport(profile, callback(answer));
        Object requested = await(answer::get);
        // A List means onAPIRequestSuccess ran; otherwise the message shows the exception that
        // arrived instead.
        assertTrue("request failed: " + requested, requested instanceof List);

        ArchivedReportsCollection archive = new ArchivedReportsCollection(App.WEIGHT, profile);
        AtomicReference<Boolean> changed = new AtomicReference<>();
        // The watcher is registered before loadLatest so the change notification cannot arrive
        // before anyone listens.
        archive.addDataWatcher(() -> changed.set(true));
        archive.loadLatest();
        await(changed::get);
        // Exactly one archived report is expected, the one requested above, and it must carry a
        // share link.
        assertEquals(1, archive.size());
        ReportData report = archive.get(0);
        assertNotNull(report.getShareLink());
    }

    @Test
    public void withoutPremiumNoReportIsRequested() throws Exception {
        // Same flow as the premium test with the host flag off.
        PaidUsers.setPremiumActive(session.getUserId(), false);
        // The refreshed status is not asserted; the failing request below is what shows the user
        // is treated as not premium.
        await(blocking(() -> new PremiumStatusHandler().checkAndSetUserStatus(session).blockingGet()));

        AtomicReference<Object> answer = new AtomicReference<>();
        new ReportRequester(App.WEIGHT, new MonthAndYear(System.currentTimeMillis())).requestNewReport(profile, callback(answer));
        // A refused request arrives through onAPIRequestFailure, so the reference holds an
        // APIException.
        assertTrue(await(answer::get) instanceof APIException);

        ArchivedReportsCollection archive = new ArchivedReportsCollection(App.WEIGHT, profile);
        AtomicReference<Boolean> changed = new AtomicReference<>();
        archive.addDataWatcher(() -> changed.set(true));
        archive.loadLatest();
        await(changed::get);
        // The watcher still fires on an empty load, so the wait above ends and the archive is
        // checked to hold nothing.
        assertTrue(archive.isEmpty());
    }

    @Test
    public void anArchivedReportIsSharedFromTheReportsScreen() throws Exception {
        PaidUsers.setPremiumActive(session.getUserId(), true);
        await(blocking(() -> new PremiumStatusHandler().checkAndSetUserStatus(session).blockingGet()));
        AtomicReference<Object> answer = new AtomicReference<>();
        // A glucose report this time; its title is what the reports screen row is later found by.
        new ReportRequester(App.GLUCOSE, new MonthAndYear(System.currentTimeMillis())).requestNewReport(profile, callback(answer));
        // The cast assumes the request succeeded; a failure would leave an APIException here and
        // the cast would throw ClassCastException.
        @SuppressWarnings("unchecked") ReportData report = ((List<ReportData>) await(answer::get)).get(0);

        Activity screen = InsightScreens.openFromMenu(new ReportsMenuElement());
        // The row may not be listed at once, so the view carrying the report's title is awaited.
        View row = await(() -> Host.viewWithText(screen, report.getTitle()));
        row.performClick();
        // The share goes out as a chooser wrapping an ACTION_SEND intent, with the report URL as
        // text and its title as subject.
        Intent chooser = Host.awaitStartedActivity(5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(report.getUrl(), shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(report.getTitle(), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // taps while the share sheet opens share nothing more
        row.performClick();
        // The second tap gets a shorter wait of 500; null here means nothing further was started
        // in that time.
        assertNull(Host.awaitStartedActivity(500));
    }

    /** The insights screen's "Generate monthly report" opens the sleep report, made, listed and shared. */
    @Test
    public void theInsightsButtonsReportIsGeneratedListedAndShared() throws Exception {
        PaidUsers.setPremiumActive(session.getUserId(), true);
        await(blocking(() -> new PremiumStatusHandler().checkAndSetUserStatus(session).blockingGet()));
        SyncJobs.install();
        Activity insights = InsightScreens.openFromMenu(new WorkoutHistoryMenuElement());
        // The generate_report button is awaited because the insights screen may not have it yet
        // when it opens.
        await(() -> insights.<View>findViewById(R.id.generate_report)).performClick();
        Intent opened = Host.awaitStartedActivity(5000);
        // Robolectric only records a started Intent, so the reports activity is built from it by
        // hand to go on.
        Activity reports = Robolectric.buildActivity(Host.activityClass(opened), opened).setup().get();

        await(() -> reports.<View>findViewById(R.id.btn_generate_report)).performClick();
        // Generating from the reports screen opens the full-screen web view rather than listing a
        // report straight away.
        assertEquals(FullScreenWebViewActivity.class, Host.activityClass(Host.awaitStartedActivity(5000)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the list reloads
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so month index 2 becomes 3, and the number is not
        // zero-padded in the expected title.
        String title = "sleep " + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
        await(() -> Host.viewWithText(reports, title)).performClick();
        assertEquals(Intent.ACTION_CHOOSER, Host.awaitStartedActivity(5000).getAction());
    }

    /** Success puts the reports, failure the exception. */
    private static API.OnAPIAsyncResponse<List<ReportData>> callback(AtomicReference<Object> answer) {
        // Both branches write the same reference, so callers tell success from failure by the type
        // they find: List or APIException.
        return new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> request, List<ReportData> result) {
                answer.set(result);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> request, APIException exception) {
                answer.set(exception);
            }
        };
    }

    /** Runs the call on a worker thread (it delivers on the main looper), the value when done. */
    private static <T> Callable<T> blocking(Supplier<T> call) {
        // The thread starts as soon as blocking is called, not when the Callable is invoked; the
        // Callable only reads the result and returns null until the call has finished.
        AtomicReference<T> result = new AtomicReference<>();
        new Thread(() -> result.set(call.get())).start();
        return result::get;
    }
}
