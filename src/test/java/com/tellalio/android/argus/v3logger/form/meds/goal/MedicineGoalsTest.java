/*
 * Walks the goal-medicine flow in one test. It seeds a fixed-dose goal medicine on the server and
 * opens MedicineGoalListActivity for a day one day back. It steps the dose twice and saves with
 * "add selected", then checks the stored medicine check-in. It then creates a new goal medicine
 * through the add screen and reads it back from the server. Each wait polls a lookup that returns
 * null until its view or data is there, using the rowOf and first helpers.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.medicines.MedicineService;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.v3logger.StoredCheckIns;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.HostRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The medicine goals list (opened from the diabetes calendar for a day) shows the goal
 * medicines with dose steppers; "add selected" saves the stepped doses as medicine check-ins of that
 * day; "create new" opens the goal-medicine add screen.
 */
@RunWith(HostRunner.class)
public class MedicineGoalsTest {

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void steppedDosesAreAddedAsCheckInsOfTheDay() throws Exception {
        // Signs up a fresh user and installs the sync service, so the saved doses have a service
        // to land in and to be queried from.
        SignedIn.newUser();
        StoredCheckIns.bindable();
        Application app = RuntimeEnvironment.getApplication();
        Medicine goal = new Medicine();
        goal.name = "Metformin";
        goal.type = "medicine";
        goal.units = "pills";
        goal.dosage = 1.0;
        goal.dosageType = Medicine.DOSAGE_FIXED;
        // Marks it as tracked as a goal; the list under test shows goal medicines.
        goal.setTrackAsGoal(true);
        // Added on the server from a worker thread; the returned id must come back as the
        // check-in's medicine_id.
        Medicine added = SignedIn.offMain(() -> new MedicineService.Default().requestAddMedicine(goal).blockingGet());

        // 24 * 3600_000L = 86,400,000 ms, one day back from now. The saved check-in must carry
        // exactly this timestamp.
        long day = System.currentTimeMillis() - 24 * 3600_000L;
        // as the calendar's medicine goal starts it
        Intent intent = new Intent(app, MedicineGoalListActivity.class).putExtra("TIMESTAMP_KEY", day);
        MedicineGoalListActivity list = Robolectric.buildActivity(MedicineGoalListActivity.class, intent).setup().get();
        RecyclerView meds = list.findViewById(R.id.medsListing);
        await(() -> rowOf(meds, "Metformin"));
        // The row first found may be drawn from the cache and replaced once the server answers.
        // Settling and looking up the row again gives the row bound last, so the + taps go to an
        // attached view.
        SignedIn.settle(300); // the list is drawn from the cache, then again from the server's answer
        View row = await(() -> rowOf(meds, "Metformin"));

        // Two taps on the dosage cell's +; the test expects them to give a check-in value of 2.0.
        row.findViewById(R.id.cell_medicine_dosage).findViewById(R.id.plus).performClick();
        row.findViewById(R.id.cell_medicine_dosage).findViewById(R.id.plus).performClick();
        // add_selected is polled until it exists and isShown, since it appears only after a dose
        // is stepped.
        View addSelected = await(() -> {
            View v = list.findViewById(R.id.add_selected);
            return v != null && v.isShown() ? v : null;
        });
        addSelected.performClick();

        ICheckIn dose = await(() -> first(StoredCheckIns.ofType("medicine")));
        assertEquals(added.id, dose.getProperty("medicine_id"));
        assertEquals(2.0, dose.getValue(), 1e-6);
        // The check-in's time is the TIMESTAMP_KEY day, not the time of saving.
        assertEquals(day, dose.getTimeStamp());

        list.findViewById(R.id.create_new).performClick();
        // Polls until the "create new" click has started an activity, then checks that it is the
        // goal-medicine add screen.
        Intent create = await(Host::nextStarted);
        assertEquals(AddOrEditGoalMedicineActivity.class.getName(), create.getComponent().getClassName());

        // the new goal medicine is created on the server
        AddOrEditGoalMedicineActivity screen = Robolectric.buildActivity(AddOrEditGoalMedicineActivity.class, create).setup().get();
        ((EditText) await(() -> screen.findViewById(R.id.medicineName))).setText("Insulin");
        ((EditText) screen.findViewById(R.id.dosage)).setText("8");
        View save = Host.viewWithText(screen, "Save");
        // This passes only if Save lies inside the 480x800 screen set by the test's qualifiers.
        assertTrue("Save shows on the screen", save.getGlobalVisibleRect(new Rect()));
        save.performClick();
        // The screen finishes after its save, so await polls isFinishing before the server is
        // queried.
        await(screen::isFinishing);
        // Keeps the last server medicine named "Insulin"; the typed "8" must be stored as dosage
        // 8.0.
        Medicine created = null;
        for (Medicine m : SignedIn.offMain(() -> new MedicineService.Default().requestMedicines(false).blockingGet())) {
            if ("Insulin".equals(m.name)) created = m;
        }
        assertEquals(8.0, created.dosage, 1e-6);
    }

    /**
     * Same row lookup as the logger test: attached children only, null until one shows the name.
     */
    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (Host.viewWithText(child, name) != null) return child;
        }
        return null;
    }

    /**
     * Maps ofType's null to null for await, otherwise the first stored check-in.
     */
    private static <T> T first(List<T> list) {
        return list == null ? null : list.get(0);
    }
}
