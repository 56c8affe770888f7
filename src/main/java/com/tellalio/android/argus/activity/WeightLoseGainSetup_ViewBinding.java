/*
 * Looks up the Next button and the four radio rows in the source view by id and assigns them to
 * the target activity's fields. Utils.findRequiredViewAsType fails if a view is missing or has
 * another type. unbind clears those fields and the target reference, and a second call throws.
 */
package com.tellalio.android.argus.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class WeightLoseGainSetup_ViewBinding<T extends WeightLoseGainSetup> implements Unbinder {
    protected T target;

    @UiThread
    public WeightLoseGainSetup_ViewBinding(T target, View source) {
        this.target = target;
        target.next = Utils.findRequiredViewAsType(source,
                R.id.nextbtn, "field 'next'", Button.class);
        target.radio1 = Utils.findRequiredViewAsType(source,
                R.id.radio_button_lose_weight1, "field 'radio1'", RadioButton.class);
        target.radio2 = Utils.findRequiredViewAsType(source,
                R.id.radio_button_lose_weight2, "field 'radio2'", RadioButton.class);
        target.radio3 = Utils.findRequiredViewAsType(source,
                R.id.radio_button_lose_weight3, "field 'radio3'", RadioButton.class);
        target.radio4 = Utils.findRequiredViewAsType(source,
                R.id.radio_button_lose_weight4, "field 'radio4'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a repeated call fails here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.next = null;
        target.radio1 = null;
        target.radio2 = null;
        target.radio3 = null;
        target.radio4 = null;

        this.target = null;
    }
}
