/*
 * Connects the multi check-in screen's form views to the activity's fields: the two RecyclerViews
 * for medicines and foods, the accept and add controls, the three privacy toggles with their
 * group, and the toolbar title. The constructor can only run once the layout holding all these ids
 * is in the source view, because every lookup is required. unbind then drops the activity's
 * references to them.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

import hell.layouts.CheckablesGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Field bindings for AddMultiCheckinActivity. The constructor fills every view field from the source
 * view, and unbind nulls them again.
 */
public class AddMultiCheckinActivity_ViewBinding implements Unbinder {
    private AddMultiCheckinActivity target;

    public AddMultiCheckinActivity_ViewBinding(AddMultiCheckinActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or its view has another type. The quoted string
        // names the field in that error.
        target.formContainer = Utils.findRequiredViewAsType(source, R.id.form_container, "field 'formContainer'", ViewGroup.class);
        target.medsRecyclerView = Utils.findRequiredViewAsType(source, R.id.meds_recycler_view, "field 'medsRecyclerView'", RecyclerView.class);
        target.foodsRecyclerView = Utils.findRequiredViewAsType(source, R.id.foods_recycler_view, "field 'foodsRecyclerView'", RecyclerView.class);
        // acceptButton, addMedView and addFoodView are looked up as plain View, so their layout
        // elements may be of any view type.
        target.acceptButton = Utils.findRequiredView(source, R.id.toolbar_accept_button, "field 'acceptButton'");
        target.addMedView = Utils.findRequiredView(source, R.id.add_med_view, "field 'addMedView'");
        target.addFoodView = Utils.findRequiredView(source, R.id.add_food_view, "field 'addFoodView'");
        // The privacy group and its three toggles use ids named after a completion fragment
        // layout. Those ids must still exist inside the source view searched here.
        target.privacyCheckableGroup = Utils.findRequiredViewAsType(source, R.id.completion_fragment_buttons, "field 'privacyCheckableGroup'", CheckablesGroup.class);
        target.privacyPrivate = Utils.findRequiredViewAsType(source, R.id.completion_fragment_private_settings_private, "field 'privacyPrivate'", XMLTypefaceToggleButton.class);
        target.privacyPublic = Utils.findRequiredViewAsType(source, R.id.completion_fragment_private_settings_public, "field 'privacyPublic'", XMLTypefaceToggleButton.class);
        target.privacyFriends = Utils.findRequiredViewAsType(source, R.id.completion_fragment_private_settings_friends, "field 'privacyFriends'", XMLTypefaceToggleButton.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_textview, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        AddMultiCheckinActivity target = this.target;
        // Unbinding works once only. A second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on each of these fields reads as null, so the activity must not touch them
        // after unbinding.
        target.formContainer = null;
        target.medsRecyclerView = null;
        target.foodsRecyclerView = null;
        target.acceptButton = null;
        target.addMedView = null;
        target.addFoodView = null;
        target.privacyCheckableGroup = null;
        target.privacyPrivate = null;
        target.privacyPublic = null;
        target.privacyFriends = null;
        target.toolbarTitle = null;
    }
}
