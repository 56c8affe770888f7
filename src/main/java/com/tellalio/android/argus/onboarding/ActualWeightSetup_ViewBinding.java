/*
 * Binds the six annotated view fields of ActualWeightSetup to views found by id under a root view,
 * and sets them back to null on unbind.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.caloriesbuddy.R;

/**
 * View binding for {@link ActualWeightSetup}.
 */
public class ActualWeightSetup_ViewBinding implements Unbinder {
    private ActualWeightSetup target;

    public ActualWeightSetup_ViewBinding(ActualWeightSetup target) {
        // Uses the window's decor view as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    public ActualWeightSetup_ViewBinding(ActualWeightSetup target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in the message; next uses the imported R class and the other views use the
        // other one.
        target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
        target.weightvalue = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.weightvalue, "field 'weightvalue'", EditText.class);
        target.radioKG = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioKG, "field 'radioKG'", RadioButton.class);
        target.radioLBS = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioLBS, "field 'radioLBS'", RadioButton.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
        target.bottomlayout = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ActualWeightSetup target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.next = null;
        target.weightvalue = null;
        target.radioKG = null;
        target.radioLBS = null;
        target.radioGroup = null;
        target.bottomlayout = null;
    }
}
