/*
 * Tests the Google Fit integration through the app's own screens: connecting and disconnecting on
 * the settings screen, refused consent, the onboarding sync step, writing a measured heart rate,
 * and reading the day's steps and sending them to the server. Before each test location permission
 * is granted, analytics run offline and the stored signed-in account is cleared, so each test
 * starts disconnected. userConsentsTo plays the consent screen's part: it checks the request code,
 * stores an account granted every scope the Fit options imply, then returns RESULT_OK and idles
 * the main looper so the result handling runs. connectOnTheSettingsScreen chains opening the
 * screen, tapping connect and consenting, for tests that need a connected state.
 */
package com.tellalio.android.argus.googlefit;

import static com.tellalio.android.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessStore;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.activity.CMGoogleFitSyncActivity;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.tracking.steps.GoogleFitStepsSyncer;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata;
import com.tellalio.android.host.OfflineAnalytics;
import com.tellalio.android.instantheartrate.StandInServerRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Google Fit is connected through the consent screen and disconnected again; the onboarding's sync step
 * connects it and moves on; heart rate is written to it; the day's steps are read from it and sent on.
 */
@RunWith(HostRunner.class)
public class GoogleFitIntegrationTest {
    /**
     * Robolectric's application, shared by the setup and the helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowLocationAndAnalyticsOffline() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OfflineAnalytics.install();
        // nobody signed in (zzp: Play services' store of the signed-in account that GoogleSignIn reads)
        zzp.zzd(app).clear();
    }

    /** What the consent screen does when the user picks an account and allows the Fit access asked for. */
    private void userConsentsTo(Activity activity) throws Exception {
        // Tapping connect starts the consent screen for a result; null means nothing was started.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no consent screen", consent);
        // Checked so the result delivered below arrives under the request code the integration
        // asked with.
        assertEquals(GoogleFitServiceImpl.Companion.getGOOGLE_FIT_CHOOSE_ACCOUNT_ACTION(), consent.requestCode);
        // the account with the Fit access granted, as Play services stores it (zaa: its obfuscated JSON reader)
        JSONArray granted = new JSONArray();
        // Every scope implied by the Fit options is granted, so the stored account covers all the
        // access asked for.
        for (Scope scope : GoogleFitServiceImpl.Companion.getFITNESS_OPTIONS().getImpliedScopes()) {
            granted.put(scope.getScopeUri());
        }
        // The expiration is in seconds: current milliseconds / 1000 plus 3600, one hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "walker").put("email", "walker@example.test").put("obfuscatedIdentifier", "walker")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("grantedScopes", granted)
                .toString());
        // The account is stored before the result is delivered, so anything reading the signed-in
        // account while handling the result finds it with its scopes.
        zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // RESULT_OK with an empty intent.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        // Runs main-looper work posted while handling the result, before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen, opened as the menu opens it. */
    private GoogleFitIntegrationActivity openTheSettingsScreen() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a plain activity as the menu starts it; the intent is picked up within 5000
        // ms and used to build the real screen.
        GoogleFitIntegrationActivity.Companion.start(menu, "More");
        Intent intent = Host.awaitStartedActivity(5000);
        assertNotNull(intent);
        return Robolectric.buildActivity(GoogleFitIntegrationActivity.class, intent).setup().get();
    }

    private GoogleFitIntegrationActivity connectOnTheSettingsScreen() throws Exception {
        GoogleFitIntegrationActivity activity = openTheSettingsScreen();
        activity.findViewById(R.id.google_fit_connect_button).performClick();
        userConsentsTo(activity);
        return activity;
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.curent_status)).getText().toString();
    }

    @Test
    public void connectingNeedsConsentAndDisconnectingEndsIt() throws Exception {
        GoogleFitIntegrationActivity activity = openTheSettingsScreen();
        // Shown as disconnected, since setup cleared the stored account.
        assertEquals(activity.getString(R.string.google_fit_integration_status_disconnect), status(activity));
        activity.findViewById(R.id.google_fit_connect_button).performClick();
        // Tapping connect alone does not enable the integration; consent must come first.
        assertFalse(new GoogleFitServiceImpl().isIntegrationEnabled());

        userConsentsTo(activity);
        assertEquals(activity.getString(R.string.google_fit_integration_status_connected), status(activity));
        // Once connected, the disconnect button is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_fit_disconnect_button).getVisibility());
        assertTrue(new GoogleFitServiceImpl().isIntegrationEnabled());

        activity.findViewById(R.id.google_fit_disconnect_button).performClick();
        // Disconnecting posts work to the main looper, which is run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.google_fit_integration_status_disconnect), status(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_fit_connect_button).getVisibility());
        assertFalse(new GoogleFitServiceImpl().isIntegrationEnabled());
    }

    @Test
    public void refusingConsentLeavesGoogleFitDisconnected() {
        GoogleFitIntegrationActivity activity = openTheSettingsScreen();
        activity.findViewById(R.id.google_fit_connect_button).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data, as when the user refuses.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // Refusing shows this toast.
        assertEquals("Accepting permission is required to use Google Fit", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.google_fit_integration_status_disconnect), status(activity));
        assertFalse(new GoogleFitServiceImpl().isIntegrationEnabled());
    }

    @Test
    public void theOnboardingSyncStepConnectsAndMovesOn() throws Exception {
        CMGoogleFitSyncActivity activity = Robolectric.buildActivity(CMGoogleFitSyncActivity.class).setup().get();
        activity.findViewById(R.id.syncGoogleFit).performClick();
        userConsentsTo(activity);

        // After consent the sync step starts the screen named by its getSyncCompletionIntent,
        // waited for up to 5000 ms.
        Intent next = Host.awaitStartedActivity(5000);
        assertNotNull(next);
        assertEquals(activity.getSyncCompletionIntent().getComponent(), next.getComponent());
        assertTrue(new GoogleFitServiceImpl().isIntegrationEnabled());
        // The integration is enabled and the preference to use Google Fit is set as well.
        assertTrue(SharedPreferencesHelper.getUseGoogleFit());
    }

    @Test
    public void aMeasuredHeartRateIsWrittenToGoogleFit() throws Exception {
        connectOnTheSettingsScreen();
        // Handles a measurement of 72.0 bpm.
        new HeartRate2020MeasurementController(new ContextWrapper(app))
                .handleHeartRateMeasurement(new HeartRateScanningMetadata(15.0, 72.0, new ArrayList<>(Arrays.asList(0.1, 0.3)), null));
        // Runs work the handling posted, so the write has reached the store before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<DataPoint> pulses = new ArrayList<>();
        // Collects every heart-rate point across all data sets in FitnessStore; the last one must
        // read 72.0.
        for (DataSet set : FitnessStore.dataSets()) {
            for (DataPoint point : set.getDataPoints()) {
                if (point.getDataType() == DataType.TYPE_HEART_RATE_BPM) pulses.add(point);
            }
        }
        assertFalse(pulses.isEmpty());
        assertEquals("72.0", pulses.get(pulses.size() - 1).getValue(Field.FIELD_BPM).toString());
    }

    @Test
    public void theDaysStepsAreReadFromGoogleFitAndSentToTheServer() throws Exception {
        Session session = Host.signUp("fit");
        SyncJobs.install(); // the system's part of binding the check-ins sync service
        Activity activity = connectOnTheSettingsScreen();
        // steps the phone's Fit recorded today
        DataSource source = new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_RAW).build();
        new HistoryClient().insertData(DataSet.builder(source).add(DataPoint.builder(source)
                .setField(Field.FIELD_STEPS, 4321).setTimestamp(System.currentTimeMillis() - 1000, TimeUnit.MILLISECONDS)
                .build()).build());

        AtomicReference<Object> result = new AtomicReference<>();
        // Both success and error go into result, so await returns whichever arrives and the check
        // below fails with the error shown.
        new GoogleFitStepsSyncer().subscribeIfNeededAndSync(activity, null).subscribe(result::set, result::set);
        assertEquals(Boolean.TRUE, await(result::get));
        // Polls the server's pings for this user until one arrives; a checked exception from the
        // lookup fails the test as an AssertionError instead of being retried.
        List<String> pings = await(() -> {
            try {
                List<String> p = StandInServerRecords.pingsOf(session.getUserId());
                return p.isEmpty() ? null : p;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The first ping must carry the 4321 steps inserted above.
        assertTrue(pings.toString(), pings.get(0).contains("4321"));
    }
}
