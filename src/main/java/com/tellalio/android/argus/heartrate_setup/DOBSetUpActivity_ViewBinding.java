/*
 * Connects DOBSetUpActivity's five @BindView fields to views found by id under a source view,
 * which is the window's decor view when only the activity is given. Each lookup through
 * Utils.findRequiredViewAsType receives the expected class and a description naming the field.
 * unbind sets those fields back to null and releases the target, and it may be called only once.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class DOBSetUpActivity_ViewBinding implements Unbinder {
    private DOBSetUpActivity target;

    public DOBSetUpActivity_ViewBinding(DOBSetUpActivity target) {
        // The decor view is the root of the activity's window, so every view set by setContentView
        // can be found under it.
        this(target, target.getWindow().getDecorView());
    }

    public DOBSetUpActivity_ViewBinding(DOBSetUpActivity target, View source) {
        this.target = target;

        target.dateOfBirth = Utils.findRequiredViewAsType(source, R.id.dob, "field 'dateOfBirth'", EditText.class);
        target.nextBtn = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.nextbtn, "field 'nextBtn'", XMLTypefaceTextView.class);
        target.skipBtn = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.skip, "field 'skipBtn'", TextView.class);
        target.nextBtnView = Utils.findRequiredViewAsType(source, R.id.nextBtnView, "field 'nextBtnView'", LinearLayout.class);

        target.arrow = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow, "field 'arrow'", CenteredCustomFontView.class);

    }

    @Override
    public void unbind() {
        DOBSetUpActivity target = this.target;
        // A second call finds target already null and throws, so each binding can be cleared only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before the fields are cleared, which marks this binding as used.
        this.target = null;

        target.dateOfBirth = null;
        target.nextBtn = null;
        target.skipBtn = null;

        target.nextBtnView = null;

        target.arrow = null;
    }
}
