/*
 * Binds each DoseOfMedicine to a recycled row whose value field edits the dose in place. Holders
 * are reused, so each bind first removes the TextWatcher the row got last time, stored as a view
 * tag, then sets the text. Only after that does it attach a new watcher for this dose.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinContract;
import com.tellalio.android.argus.glucose.GlucoseConverter;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.utils.Consumer;

import java.text.ParseException;
import java.util.List;

/**
 * The medicine doses of the multi check-in form: the medicine's name and units with the dose typed
 * in the row; every change of a dose goes to the listener. Doses left empty are marked after a
 * failed save.
 */
public class MedsRowAdapter extends AbstractRowItemAdapter<DoseOfMedicine> {

    private final AddMultiCheckinContract.Presenter presenter;
    private final Consumer<DoseOfMedicine> onDoseEdited;
    private boolean showValidationError;

    public MedsRowAdapter(AddMultiCheckinContract.Presenter presenter, List<DoseOfMedicine> items, Context context,
                          Consumer<DoseOfMedicine> onDoseEdited) {
        super(items, context, null);
        this.presenter = presenter;
        this.onDoseEdited = onDoseEdited;
    }

    /** Marks the rows whose dose is still empty. */
    public void showMedicineValidationError() {
        // The flag is not reset in this class, so after it is set any dose that is empty at a
        // later bind is marked too.
        showValidationError = true;
        notifyDataSetChanged();
    }

    @Override
    protected void bindItem(RowViewHolder holder, DoseOfMedicine dose) {
        holder.itemName.setText(dose.getMedicine().name);
        holder.unitType.setText(dose.getMedicine().units);
        holder.actionLabel.setVisibility(View.GONE);

        // The old watcher must be removed first. Otherwise setText below would fire it, write this
        // row's text into the dose the view showed before, and watchers would pile up.
        Object oldWatcher = holder.itemValue.getTag(R.id.item_checkin_form_value);
        if (oldWatcher instanceof TextWatcher) {
            holder.itemValue.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // The dose is shown with the glucose formatter, and a null dose shows as an empty field.
        holder.itemValue.setText(dose.getDose() == null ? "" : GlucoseConverter.formatGlucose(dose.getDose()));
        holder.itemValue.setError(showValidationError && dose.getDose() == null
                ? context.getString(R.string.medicine_dose_required) : null);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text that fails to parse sets the dose to null, which the validation marking
                    // then flags as missing.
                    dose.setDose(GlucoseConverter.toDecimal(s.toString()).doubleValue());
                } catch (ParseException e) {
                    dose.setDose(null);
                }
                if (onDoseEdited != null) {
                    onDoseEdited.consume(dose);
                }
            }
        };
        holder.itemValue.addTextChangedListener(watcher);
        // The tag key is the value field's own id; it serves only to find this watcher on the next
        // bind.
        holder.itemValue.setTag(R.id.item_checkin_form_value, watcher);
    }
}
