/*
 * Butter Knife binding for SearchQuickFragment. The constructor looks up eight views in the source
 * view by id and assigns them to the fragment's fields. unbind() clears those fields and the
 * stored target, and a second unbind throws.
 */
package com.tellalio.android.argus.calories.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SearchQuickFragment_ViewBinding implements Unbinder {
    private SearchQuickFragment target;

    public SearchQuickFragment_ViewBinding(SearchQuickFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is not found or the view
        // has the wrong type; the quoted field description is used in the error message.
        target.mName = Utils.findRequiredViewAsType(source, R.id.cell_name, "field 'mName'", EditText.class);
        target.mCalories = Utils.findRequiredViewAsType(source, R.id.cell_calories, "field 'mCalories'", EditText.class);
        target.mCarb = Utils.findRequiredViewAsType(source, R.id.cell_carbohydrates, "field 'mCarb'", EditText.class);
        target.mProteins = Utils.findRequiredViewAsType(source, R.id.cell_protein, "field 'mProteins'", EditText.class);
        target.mFat = Utils.findRequiredViewAsType(source, R.id.cell_fat, "field 'mFat'", EditText.class);
        target.mCarbohydrates = Utils.findRequiredViewAsType(source, R.id.cell_carb, "field 'mCarbohydrates'", CenteredCustomFontView.class);
        target.mProteinValue = Utils.findRequiredViewAsType(source, R.id.cell_prot, "field 'mProteinValue'", CenteredCustomFontView.class);
        target.mFatValue = Utils.findRequiredViewAsType(source, R.id.fat, "field 'mFatValue'", CenteredCustomFontView.class);
    }

    @Override
    public void unbind() {
        SearchQuickFragment target = this.target;
        // A null target means unbind already ran, so calling it twice fails instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The stored target is cleared before the fields so that any later unbind call hits the
        // check above.
        this.target = null;

        target.mName = null;
        target.mCalories = null;
        target.mCarb = null;
        target.mProteins = null;
        target.mFat = null;
        target.mCarbohydrates = null;
        target.mProteinValue = null;
        target.mFatValue = null;
    }
}
