/*
 * Connects InsightOverlayDialog's ten view fields to views found by id and type, and clears them
 * again in unbind. The one-argument constructor searches the dialog's decor view, so it needs
 * content already set. A missing or wrongly typed view fails at lookup time. learnMore uses an id
 * from the other R class, as its annotation does. unbind works only once.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class InsightOverlayDialog_ViewBinding implements Unbinder {
    private InsightOverlayDialog target;

    public InsightOverlayDialog_ViewBinding(InsightOverlayDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Any lookup fails if its id is absent from the source or has another type, so the layout must
     * hold all ten views.
     */
    public InsightOverlayDialog_ViewBinding(InsightOverlayDialog target, View source) {
        this.target = target;

        target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", AppCompatImageView.class);
        target.arrow1 = Utils.findRequiredViewAsType(source, R.id.arrow1, "field 'arrow1'", AppCompatImageView.class);
        target.upArrow = Utils.findRequiredViewAsType(source, R.id.upArrow, "field 'upArrow'", AppCompatImageView.class);
        // The only id taken from the other R class, matching the @BindView on learnMore.
        target.learnMore = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.learnMore, "field 'learnMore'", LinearLayout.class);
        target.learnMorehint = Utils.findRequiredViewAsType(source, R.id.learnMorehint, "field 'learnMorehint'", RelativeLayout.class);
        target.mealplanTestHint = Utils.findRequiredViewAsType(source, R.id.mealplanTestHint, "field 'mealplanTestHint'", RelativeLayout.class);
        target.nextBtnView = Utils.findRequiredViewAsType(source, R.id.nextBtnView, "field 'nextBtnView'", RelativeLayout.class);
        target.measurementTooltipView = Utils.findRequiredViewAsType(source, R.id.measurementTooltipView, "field 'measurementTooltipView'", RelativeLayout.class);
        target.measurementView = Utils.findRequiredViewAsType(source, R.id.measurementView, "field 'measurementView'", LinearLayout.class);
        target.insightButton = Utils.findRequiredViewAsType(source, R.id.generateReport, "field 'insightButton'", Button.class);
    }

    @Override
    public void unbind() {
        InsightOverlayDialog target = this.target;
        // Nulling target before clearing the fields makes any second unbind fail instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.arrow = null;
        target.arrow1 = null;
        target.upArrow = null;
        target.learnMore = null;
        target.learnMorehint = null;
        target.mealplanTestHint = null;
        target.nextBtnView = null;
        target.measurementTooltipView = null;
        target.measurementView = null;
        target.insightButton = null;
    }
}
