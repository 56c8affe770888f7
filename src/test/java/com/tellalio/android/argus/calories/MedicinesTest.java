/*
 * Tests for the user's medicines against the server through MedicineService.Default, and for doses
 * saved as check-ins that can be read back through the sync service. Each test signs in a new
 * user, so the medicine list starts empty and a single add leaves exactly one medicine. The get
 * helper turns each service Single into its value or a test failure; MultiCheckinTest reuses both
 * get and metformin.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.medicine.MedicineListActivity;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.medicines.MedicineService;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The user's medicines on the server (list, add, update, delete) and doses saved as medicine check-ins. */
@RunWith(HostRunner.class)
@Config(shadows = HostJobScheduler.class)
public class MedicinesTest {
    /**
     * Bound for this test's user; used only to read stored check-ins back.
     */
    private CheckInsSyncService syncService;
    private MedicineService medicines;

    @Before
    public void signIn() throws Exception {
        syncService = SignedIn.newUser().bindableSyncService();
        // Built on the application context, separate from any screen.
        medicines = new MedicineService.Default(RuntimeEnvironment.getApplication());
    }

    /** The value of a Single whose answer arrives on the main looper. */
    static <T> T get(Single<T> single) {
        // A single holder takes either the value or the error, because the same setter is passed
        // for both outcomes; await waits until either one arrives.
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        Object value = await(result::get);
        // A failed request becomes an AssertionError with the original error as its cause, so the
        // test fails with the server's reason.
        if (value instanceof Throwable) throw new AssertionError((Throwable) value);
        @SuppressWarnings("unchecked") T typed = (T) value;
        return typed;
    }

    /**
     * A 500 mg medicine with no id; adding it is what gives it an id.
     */
    static Medicine metformin() {
        Medicine medicine = new Medicine();
        medicine.name = "Metformin";
        medicine.type = "medicine";
        medicine.units = "mg";
        medicine.dosage = 500.0;
        return medicine;
    }

    @Test
    public void aMedicineIsAddedListedUpdatedAndDeleted() {
        Medicine added = get(medicines.requestAddMedicine(metformin()));
        assertNotNull(added.id);
        List<Medicine> listed = get(medicines.requestMedicines(true));
        // One medicine is expected, since the user is new and has added only this one.
        assertEquals(1, listed.size());
        assertEquals("Metformin", listed.get(0).name);

        // The change is made on the returned medicine because it carries the id that the update
        // needs.
        added.dosage = 850.0;
        get(medicines.requestUpdateMedicine(added));
        // Double.valueOf matches the boxed dosage, so the two are compared as objects: 850.0
        // against 850.0.
        assertEquals(Double.valueOf(850.0), get(medicines.requestMedicines(true)).get(0).dosage);

        get(medicines.requestDeleteMedicine(added.id));
        assertTrue(get(medicines.requestMedicines(true)).isEmpty());
    }

    @Test
    public void theMedicinePickerListsTheUsersMedicinesAndReturnsTheChosenOne() {
        Medicine added = get(medicines.requestAddMedicine(metformin()));
        Activity picker = Robolectric.buildActivity(MedicineListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MedicineListActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.medicine_list);
        // The picker fills its list asynchronously; a count of 1 means the added medicine is
        // there.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.setItemChecked(0, true);
        Host.viewWithText(picker, "Done").performClick();

        // The chosen medicines come back as a serializable list in the result intent, and must
        // equal a list holding only the added medicine.
        List<?> chosen = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra(MedicineListActivity.RESULT_SELECTED);
        assertEquals(Collections.singletonList(added), chosen);
    }

    @Test
    public void takenDosesAreSavedAsMedicineCheckins() {
        Medicine added = get(medicines.requestAddMedicine(metformin()));
        Completable saving = medicines.saveMedicineDosesAsCheckIns(
                Collections.singletonList(new DoseOfMedicine(added, 750.0)), null, false);
        get(saving.toSingleDefault(true));

        // The cursor is closed in finally on every poll, including the polls that find nothing and
        // return null to keep waiting.
        ICheckIn dose = await(() -> {
            CheckInsCursor cursor = syncService.queryCheckInsByType("medicine", null);
            try {
                return cursor.getCount() > 0 ? cursor.getObjectAtPosition(0) : null;
            } finally {
                cursor.close();
            }
        });
        assertEquals(750.0, dose.getValue(), 0.001);
        // The check-in's value arrays are wrapped in a CheckIn to read its medicine_id, which must
        // be the added medicine's id.
        assertEquals(added.id, new com.tellalio.android.argus.api.model.CheckIn(dose.getPrimaryValues(), dose.getSecondaryValues())
                .getPropertyAsString("medicine_id"));
    }
}
