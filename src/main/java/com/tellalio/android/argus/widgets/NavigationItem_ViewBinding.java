/*
 * Connects NavigationItem's icon and textView fields to the views with ids navigation_item_icon
 * and navigation_item_text inside a source view, and clears them again on unbind.
 * findRequiredViewAsType throws when a view is missing or has another type.
 */
package com.tellalio.android.argus.widgets;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class NavigationItem_ViewBinding implements Unbinder {
    private NavigationItem target;

    @UiThread
    public NavigationItem_ViewBinding(NavigationItem target) {
        // Searches the target view itself for the child views.
        this(target, target);
    }

    @UiThread
    public NavigationItem_ViewBinding(NavigationItem target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.navigation_item_icon, "field 'icon'", CenteredCustomFontView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.navigation_item_text, "field 'textView'", TextView.class);
    }

    @CallSuper

    @Override
    public void unbind() {
        NavigationItem target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the item's references to its child views.
        target.icon = null;
        target.textView = null;
    }
}
