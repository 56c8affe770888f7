/*
 * Assigns MealPlanDetailFragment's view fields from views found under a source view, and clears
 * them again in unbind. The first five fields use optional lookups, which leave a field null when
 * its id is not under the source. The last three use required lookups, which fail with a message
 * naming the missing field.
 */
package com.tellalio.android.argus.mealplans.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPlanDetailFragment_ViewBinding implements Unbinder {
    private MealPlanDetailFragment target;

    @UiThread
    public MealPlanDetailFragment_ViewBinding(MealPlanDetailFragment target, View source) {
        this.target = target;

        target.mImageView = Utils.findOptionalViewAsType(source, R.id.imageview, "field 'mImageView'", ImageView.class);
        target.mealName = Utils.findOptionalViewAsType(source, R.id.mealName, "field 'mealName'", TextView.class);
        target.mealTitle = Utils.findOptionalViewAsType(source, R.id.mealTitle, "field 'mealTitle'", TextView.class);
        target.recommenedList = Utils.findOptionalViewAsType(source, R.id.recommenedList, "field 'recommenedList'", ListView.class);
        target.startPlan = Utils.findOptionalViewAsType(source, R.id.startPlan, "field 'startPlan'", RelativeLayout.class);
        // From here on the lookups are required, so a missing cross, toolbar or progress view
        // stops the binding instead of leaving a null field.
        target.crossview = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar, "field 'toolbar'", Toolbar.class);
        target.progress = Utils.findRequiredView(source, R.id.full_screen_progress, "field 'progress'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MealPlanDetailFragment target = this.target;
        // A second unbind throws, because the target reference is cleared just below on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the bound views.
        target.mImageView = null;
        target.mealName = null;
        target.mealTitle = null;
        target.recommenedList = null;
        target.startPlan = null;
        target.crossview = null;
        target.toolbar = null;
        target.progress = null;
    }
}
