/*
 * Stores weight check-ins in kilograms for a new user, opens the body weight screen from its menu
 * element, and reads the values in pounds. After checking the averages, it follows Record new into
 * CompletionBodyWeightActivity, built from the very intent the screen started. It saves a new
 * weight there and waits until the still-open history screen includes it in its statistics.
 */
package com.tellalio.android.argus.bodyweight;

import static com.tellalio.android.argus.insights.InsightScreens.openFromMenu;
import static com.tellalio.android.argus.insights.InsightScreens.shown;
import static com.tellalio.android.argus.insights.InsightScreens.shownBelowHeader;
import static com.tellalio.android.argus.insights.InsightScreens.statistic;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.CompletionBodyWeightActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.main_menu.elements.BodyWeightMenuElement;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The body weight screen, opened from the main menu, lists the stored weights and
 * averages this week's; "Record new" opens the weight check-in, and the weight entered there joins the averages.
 */
@RunWith(HostRunner.class)
public class BodyWeightHistoryTest {
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi") // a phone's screen: the rows below the header are on it
    public void weightsAreListedAveragedAndANewOneRecorded() throws Exception {
        OfflineAnalytics.install();
        SignedIn.newUser();
        CheckInsSyncService service = SyncJobs.install();
        // Weights are stored in kilograms; at about 2.2046 lb per kg, 70 kg shows as 154.3 lbs and
        // 80 kg as 176.4 lbs.
        service.insert(weight(70));
        service.insert(weight(80));

        Activity screen = openFromMenu(new BodyWeightMenuElement());
        // a new user's units are imperial
        SignedIn.await(() -> shown(screen, "154.3 lbs") && shown(screen, "176.4 lbs"));
        Host.tap(screen.getWindow().getDecorView(), "List");
        // The mean of 70 and 80 kg is 75 kg, about 165.35 lbs, shown with one decimal as 165.3
        // lbs.
        SignedIn.await(() -> "165.3 lbs".equals(statistic(screen, "Average weight")));
        SignedIn.await(() -> shownBelowHeader(screen, "154.3 lbs") && shownBelowHeader(screen, "176.4 lbs"));

        screen.findViewById(R.id.btnRecord).performClick();
        Intent record = Host.awaitStartedActivity(5000);
        assertEquals(CompletionBodyWeightActivity.class, Host.activityClass(record));
        Activity checkIn = Robolectric.buildActivity(CompletionBodyWeightActivity.class, record).setup().get();
        View field = SignedIn.await(() -> Host.viewWithText(checkIn, "Weight (kg)"));
        ((EditText) ((ViewGroup) field.getParent()).getChildAt(1)).setText("100");
        Host.viewWithText(checkIn, "Save").performClick();
        // With three weights, (70 + 80 + 100) / 3 ≈ 83.33 kg ≈ 183.7 lbs; the highest, 100 kg, is
        // about 220.5 lbs.
        SignedIn.await(() -> "183.7 lbs".equals(statistic(screen, "Average weight")));
        assertEquals("220.5 lbs", statistic(screen, "Highest weight"));
    }

    private static CheckIn weight(double kg) {
        CheckIn weight = new CheckIn("weight");
        // The check-in's value is the weight in kilograms.
        weight.setValue(kg);
        return weight;
    }
}
