/*
 * Binds three views of InsightDetailsOverlayDialog, the arrow, the hint panel and the next button,
 * by id and type, and clears them in unbind. The one-argument constructor searches the dialog's
 * whole window.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class InsightDetailsOverlayDialog_ViewBinding implements Unbinder {
    private InsightDetailsOverlayDialog target;

    public InsightDetailsOverlayDialog_ViewBinding(InsightDetailsOverlayDialog target) {
        // Uses the window's decor view as the search root, so the dialog's content must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    public InsightDetailsOverlayDialog_ViewBinding(InsightDetailsOverlayDialog target, View source) {
        this.target = target;

        target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", AppCompatImageView.class);
        target.mealplanTestHint = Utils.findRequiredViewAsType(source, R.id.mealplanTestHint, "field 'mealplanTestHint'", RelativeLayout.class);
        target.nextBtnView = Utils.findRequiredViewAsType(source, R.id.nextBtnView, "field 'nextBtnView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        InsightDetailsOverlayDialog target = this.target;
        // Calling unbind a second time throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.arrow = null;
        target.mealplanTestHint = null;
        target.nextBtnView = null;
    }
}
