/*
 * Inserts blood pressure check-ins for a new user through the sync service from SyncJobs.install,
 * opens the history from its menu element, and polls with SignedIn.await until rows and statistics
 * appear. The first test switches to the List view to read the averages, then taps Record new and
 * checks the intent that was started. The second steps back one span, where no reading lies, and
 * checks the average text that span shows.
 */
package com.tellalio.android.argus.bloodpressure;

import static com.tellalio.android.argus.insights.InsightScreens.openFromMenu;
import static com.tellalio.android.argus.insights.InsightScreens.shown;
import static com.tellalio.android.argus.insights.InsightScreens.shownBelowHeader;
import static com.tellalio.android.argus.insights.InsightScreens.statistic;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.main_menu.elements.BloodPressureMenuElement;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The blood pressure history, opened from the main menu, lists the stored
 * readings and averages this week's; "Record new" opens the check-in form for blood pressure.
 */
@RunWith(HostRunner.class)
public class BloodPressureHistoryTest {
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi") // a phone's screen: the rows below the header are on it
    public void readingsAreListedAveragedAndANewOneRecorded() throws Exception {
        OfflineAnalytics.install();
        SignedIn.newUser();
        CheckInsSyncService service = SyncJobs.install();
        // Both readings are stored before the screen opens, so its first load already sees them.
        service.insert(reading(120, 80, 60));
        service.insert(reading(130, 90, 70));

        Activity screen = openFromMenu(new BloodPressureMenuElement());
        // Each row shows systolic, diastolic and heart rate with one decimal, so 120 appears as
        // 120.0.
        SignedIn.await(() -> shown(screen, "120.0 mmHg 80.0 mmHg 60.0 bpm") && shown(screen, "130.0 mmHg 90.0 mmHg 70.0 bpm"));
        Host.tap(screen.getWindow().getDecorView(), "List");
        // Averages appear without decimals: systolic (120 + 130) / 2 = 125, diastolic (80 + 90) /
        // 2 = 85, heart rate (60 + 70) / 2 = 65.
        SignedIn.await(() -> "125 mmHg".equals(statistic(screen, "Avg Systolic")));
        assertEquals("85 mmHg", statistic(screen, "Avg Diastolic"));
        assertEquals("65 bpm", statistic(screen, "Avg Heart Rate"));
        // After the switch to List, the rows must still appear below the statistics header.
        SignedIn.await(() -> shownBelowHeader(screen, "120.0 mmHg 80.0 mmHg 60.0 bpm")
                && shownBelowHeader(screen, "130.0 mmHg 90.0 mmHg 70.0 bpm"));

        screen.findViewById(R.id.btnRecord).performClick();
        Intent record = Host.awaitStartedActivity(5000);
        assertEquals(AddMultiCheckinActivity.class, Host.activityClass(record));
        // The primaryCheckinType extra tells the form which check-in type to lead with.
        assertEquals("bloodpressure", record.getStringExtra("primaryCheckinType"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aSpanWithoutReadingsShowsNoAverage() throws Exception {
        OfflineAnalytics.install();
        SignedIn.newUser();
        SyncJobs.install().insert(reading(120, 80, 60));

        Activity screen = openFromMenu(new BloodPressureMenuElement());
        SignedIn.await(() -> shown(screen, "120.0 mmHg 80.0 mmHg 60.0 bpm"));
        Host.tap(screen.getWindow().getDecorView(), "List");
        // With one reading the average equals it, which confirms that the current span holds the
        // reading before the test steps back.
        SignedIn.await(() -> "120 mmHg".equals(statistic(screen, "Avg Systolic")));
        screen.findViewById(R.id.image_button_prev_span_range).performClick();
        // The previous span has no stored reading, so this statistic shows the given text instead
        // of a number.
        SignedIn.await(() -> "\u22c5\u22c5\u22c5".equals(statistic(screen, "Avg Systolic")));
    }

    private static CheckIn reading(double systolic, double diastolic, double heartRate) {
        // Builds a blood pressure check-in whose three properties carry the values that the rows
        // and averages are read from.
        CheckIn reading = new CheckIn("bloodpressure");
        reading.setProperty("systolic", systolic);
        reading.setProperty("diastolic", diastolic);
        reading.setProperty("heartrate", heartRate);
        return reading;
    }
}
