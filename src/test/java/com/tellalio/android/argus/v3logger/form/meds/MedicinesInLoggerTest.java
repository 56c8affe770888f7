package com.tellalio.android.argus.v3logger.form.meds;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.medicines.MedicineService;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.v3logger.StoredCheckIns;
import com.tellalio.android.argus.v3logger.LoggingActivity;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.MedicineDosageTypeQuestionDialog;
import com.tellalio.android.host.HostRunner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * The logger's medicine tab lists the user's medicines; the first run shows the dosage
 * tutorial; a fixed dose is stepped up and saved as a medicine check-in (and the medicine's usual dose
 * is updated); a medicine without a dosage type asks for one; "create new" opens the add screen.
 */
@RunWith(HostRunner.class)
public class MedicinesInLoggerTest {
    /**
     * One client serves both the seeding helper and the read-back checks. Its blocking calls go
     * through SignedIn.offMain because they answer on the main looper.
     */
    private final MedicineService medicines = new MedicineService.Default();

    /**
     * Gives each test its own signed-up user and a bound sync service. Without bindable,
     * StoredCheckIns.ofType would have no service to query, and the check-ins the logger enqueues
     * would not land anywhere.
     */
    @Before
    public void signInWithTheSyncServiceRunning() throws Exception {
        SignedIn.newUser();
        StoredCheckIns.bindable();
        Application app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aFixedDoseIsSteppedUpAndSavedAsAMedicineCheckIn() {
        // Fixed dosage with a usual dose of 10, so one tap on + should give 11. The test checks
        // that both in the check-in and in the medicine stored on the server.
        Medicine insulin = add("Insulin", 10.0, Medicine.DOSAGE_FIXED);
        LoggingActivity logger = openMedicines();
        RecyclerView list = logger.findViewById(R.id.medsListing);
        // Rows are bound only after the list loads, so await polls until an attached child row
        // shows the name.
        View row = await(() -> rowOf(list, "Insulin"));
        assertEquals("To log your usual dose, tap the + button.",
                ((android.widget.TextView) Host.viewWithText(logger, "To log your usual dose, tap the + button.")).getText().toString());
        assertNull("the tutorial's flexible dose has no dosage to show", Host.viewWithText(list, "null"));

        // The + of the fixed-dosage cell selects the dose. settle lets the posted update reach the
        // drawer, which must then hold exactly one item.
        row.findViewById(R.id.cell_medicine_fixed_dosage).findViewById(R.id.plus).performClick();
        SignedIn.settle(50);
        assertEquals(1, ((RecyclerView) logger.findViewById(R.id.drawerItems)).getAdapter().getItemCount());

        // The saved dose reaches the service through the sync job, so await polls ofType until it
        // is non-null and takes the first entry.
        logger.findViewById(R.id.nextbtn).performClick();
        ICheckIn dose = await(() -> first(StoredCheckIns.ofType("medicine")));
        assertEquals("Insulin", dose.getProperty("name"));
        // 10 + one step = 11; the tolerance absorbs double rounding.
        assertEquals(11.0, dose.getValue(), 1e-6);
        assertEquals(insulin.id, dose.getProperty("medicine_id"));
        // Reading the medicine back from the server shows that the save also updated its usual
        // dose, not only the check-in.
        Medicine stored = find(SignedIn.offMain(() -> medicines.requestMedicines(false).blockingGet()), "Insulin");
        assertEquals(11.0, stored.dosage, 1e-6);
    }

    /**
     * A 480x800 mdpi screen gives the add screen a fixed size, so the on-screen check of Save
     * below has a defined answer.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aMedicineWithoutDosageTypeIsAskedForOneAndNewOnesAreAdded() {
        // A null dosage type makes the row's menu ask for one instead of logging.
        add("Aspirin", 1.0, null);
        LoggingActivity logger = openMedicines();
        RecyclerView list = logger.findViewById(R.id.medsListing);
        View row = await(() -> rowOf(list, "Aspirin"));

        row.findViewById(R.id.menuButton).performClick();
        // The dialog is found by its tag in the fragment manager; await polls until the fragment
        // transaction has been committed.
        Fragment asked = await(() -> logger.getSupportFragmentManager().findFragmentByTag("MEDICINE_DOSAGE_TYPE_QUESTION_DIALOG_TAG"));
        assertTrue(asked instanceof MedicineDosageTypeQuestionDialog);
        ((DialogFragment) asked).dismiss();

        logger.findViewById(R.id.create_new).performClick();
        // await polls Host::nextStarted until the click has started an activity, then checks which
        // one it was.
        Intent add = await(Host::nextStarted);
        assertEquals(AddOrEditMedicineActivity.class.getName(), add.getComponent().getClassName());

        // a new medicine given no dose is handed back, and the logger's save adds it and closes
        ActivityController<AddOrEditMedicineActivity> controller = Robolectric.buildActivity(AddOrEditMedicineActivity.class, add);
        // A built activity has no caller. Setting the logger as the calling activity makes the
        // screen behave as one started for a result, so its result can be handed back.
        shadowOf(controller.get()).setCallingActivity(logger.getComponentName()); // started for a result
        AddOrEditMedicineActivity screen = controller.setup().get();
        ((EditText) await(() -> screen.findViewById(R.id.medicineName))).setText("Vitamin D");
        View save = Host.viewWithText(screen, "Save");
        // getGlobalVisibleRect returns false when the view lies wholly outside the visible area,
        // so this proves Save is reachable on the 480x800 screen.
        assertTrue("Save shows on the screen", save.getGlobalVisibleRect(new Rect()));
        save.performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not route results between activities itself. receiveResult hands the
        // finished screen's result code and intent to the logger.
        shadowOf(logger).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        SignedIn.settle(50);
        // The logger's save adds the new medicine and then finishes. After that, the server list
        // is searched for it.
        logger.findViewById(R.id.nextbtn).performClick();
        await(logger::isFinishing);
        assertNotNull(find(SignedIn.offMain(() -> medicines.requestMedicines(false).blockingGet()), "Vitamin D"));
    }

    /**
     * A medicine with a null name is stored beside a named one; the named one must still get its
     * row.
     */
    @Test
    public void aMedicineWithoutANameLeavesTheOthersListed() {
        add("Insulin", 10.0, Medicine.DOSAGE_FIXED);
        add(null, 1.0, Medicine.DOSAGE_FIXED);
        LoggingActivity logger = openMedicines();
        RecyclerView list = logger.findViewById(R.id.medsListing);
        assertNotNull(await(() -> rowOf(list, "Insulin")));
    }

    /**
     * Builds a medicine with type "medicine" and units "units", adds it on the server from a
     * worker thread, and requires the server to assign it an id. Name, dosage and dosage type may
     * each be null.
     */
    private Medicine add(String name, Double dosage, String dosageType) {
        Medicine medicine = new Medicine();
        medicine.name = name;
        medicine.type = "medicine";
        medicine.units = "units";
        medicine.dosage = dosage;
        medicine.dosageType = dosageType;
        Medicine added = SignedIn.offMain(() -> medicines.requestAddMedicine(medicine).blockingGet());
        assertNotNull(added.id);
        return added;
    }

    /**
     * The MODE extra "Medicine" opens the logger on its medicine tab. setup takes the activity
     * through create, start and resume.
     */
    private static LoggingActivity openMedicines() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggingActivity.class)
                .putExtra(LoggingActivity.MODE, "Medicine");
        return Robolectric.buildActivity(LoggingActivity.class, intent).setup().get();
    }

    /**
     * Looks only at attached children, the rows currently laid out. Returns null until one of them
     * shows the name.
     */
    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (Host.viewWithText(child, name) != null) return child;
        }
        return null;
    }

    /**
     * Calls name.equals(medicine.name) rather than the reverse, so a medicine with a null name is
     * passed over instead of throwing. Returns the first match, or null.
     */
    private static Medicine find(List<Medicine> all, String name) {
        for (Medicine medicine : all) if (name.equals(medicine.name)) return medicine;
        return null;
    }

    /**
     * Passes ofType's null through for await. ofType never returns an empty list, so get(0) has an
     * element.
     */
    private static <T> T first(List<T> list) {
        return list == null ? null : list.get(0);
    }
}
