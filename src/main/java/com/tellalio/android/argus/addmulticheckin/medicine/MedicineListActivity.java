/*
 * Loads the user's medicines on a background scheduler and shows them as a multiple-choice list,
 * with the form's current medicines pre-checked. On Done it returns only the difference from that
 * starting selection. initiallySelected is filled from the intent before loading starts, and
 * showMedicines uses it to check rows. returnSelection reads checks by position in medicines,
 * which must stay aligned with the adapter's rows.
 */
package com.tellalio.android.argus.addmulticheckin.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.medicines.MedicineService;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the medicines of the multi check-in form from the user's medicines. Started with the doses
 * already on the form ("SelectedMedicines"); returns the newly picked medicines under
 * "selectedMedsKey" and the ones unpicked under "removeselectedMedsKey".
 */
public class MedicineListActivity extends DisposableActivity {
    private static final String LOG_TAG = MedicineListActivity.class.getSimpleName();

    public static final String EXTRA_SELECTED_MEDICINES = "SelectedMedicines";
    public static final String RESULT_SELECTED = "selectedMedsKey";
    public static final String RESULT_REMOVED = "removeselectedMedsKey";

    private final List<Medicine> medicines = new ArrayList<>();
    /**
     * Lookups in this HashSet depend on Medicine's equals and hashCode. A loaded medicine must
     * compare equal to the one taken from an incoming dose, or it is neither pre-checked nor
     * diffed correctly.
     */
    private final Set<Medicine> initiallySelected = new HashSet<>();
    private ListView listView;
    private ProgressBar progress;
    private TextView emptyView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_list);
        listView = findViewById(R.id.medicine_list);
        progress = findViewById(R.id.medicine_list_progress);
        emptyView = findViewById(R.id.medicine_list_empty);
        Button done = findViewById(R.id.medicine_list_done);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        done.setOnClickListener(v -> returnSelection());

        // A value that is not a List, or an element that is not a DoseOfMedicine, is skipped. A
        // missing extra therefore starts with nothing checked.
        Object selected = getIntent().getSerializableExtra(EXTRA_SELECTED_MEDICINES);
        if (selected instanceof List) {
            for (Object dose : (List<Object>) selected) {
                if (dose instanceof DoseOfMedicine) {
                    initiallySelected.add(((DoseOfMedicine) dose).getMedicine());
                }
            }
        }
        loadMedicines();
    }

    private void loadMedicines() {
        progress.setVisibility(View.VISIBLE);
        // requestMedicines(true) runs through ioSingle. On failure the spinner hides and the empty
        // text shows, and no adapter is set.
        disposeOnDestroy(new MedicineService.Default(getApplicationContext()).requestMedicines(true)
                .compose(SchedulersHelper.ioSingle())
                .subscribe(this::showMedicines, throwable -> {
                    Log.e(LOG_TAG, "Could not load medicines", throwable);
                    progress.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }));
    }

    private void showMedicines(List<Medicine> loaded) {
        progress.setVisibility(View.GONE);
        // Clearing first keeps medicines indexed exactly like the adapter rows built below, which
        // returnSelection relies on.
        medicines.clear();
        medicines.addAll(loaded);
        List<String> names = new ArrayList<>();
        for (Medicine medicine : medicines) {
            // For example, name "Insulin" with units "U" shows as "Insulin (U)"; with null units
            // only the name shows.
            names.add(medicine.units != null ? medicine.name + " (" + medicine.units + ")" : medicine.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks are set after setAdapter. A row is checked only when its medicine came in with
        // the form's doses.
        for (int i = 0; i < medicines.size(); i++) {
            listView.setItemChecked(i, initiallySelected.contains(medicines.get(i)));
        }
        emptyView.setVisibility(medicines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void returnSelection() {
        ArrayList<Medicine> added = new ArrayList<>();
        ArrayList<Medicine> removed = new ArrayList<>();
        for (int i = 0; i < medicines.size(); i++) {
            Medicine medicine = medicines.get(i);
            boolean checked = listView.isItemChecked(i);
            // For example, starting with A checked, the user checks B and unchecks A: added is [B]
            // and removed is [A]. Rows whose state did not change appear in neither list.
            if (checked && !initiallySelected.contains(medicine)) {
                added.add(medicine);
            } else if (!checked && initiallySelected.contains(medicine)) {
                removed.add(medicine);
            }
        }
        Intent result = new Intent();
        result.putExtra(RESULT_SELECTED, added);
        result.putExtra(RESULT_REMOVED, removed);
        // Pressing Done before loading ends returns two empty lists, since medicines is still
        // empty.
        setResult(RESULT_OK, result);
        finish();
    }
}
