/*
 * Connects an AddFoodActivity to its views: the constructor looks up each view by resource id
 * under a root view and assigns it to the matching activity field, and unbind clears those fields
 * again. Binding must happen before the fields are used, and unbind may run only once.
 */
package com.tellalio.android.argus.calories.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.ViewPagerTabView;

public class AddFoodActivity_ViewBinding implements Unbinder {
    /**
     * Held only between binding and unbind; null marks the bindings as cleared.
     */
    private AddFoodActivity target;

    /**
     * Uses the window's decor view as root, which holds the content view only after
     * setContentView, so the layout must be set first.
     */
    public AddFoodActivity_ViewBinding(AddFoodActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddFoodActivity_ViewBinding(AddFoodActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent under source or
        // the view has another type, so the layout must contain all eighteen views.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchtext, "field 'searchView'", SearchView.class);
        // This id comes from the core module's R class rather than the app's.
        target.textView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, "field 'textView'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar, "field 'toolbar'", Toolbar.class);
        target.fillingView = Utils.findRequiredViewAsType(source, R.id.main_menu_fillingview_toolbars, "field 'fillingView'", FillingView.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
        target.addLog = Utils.findRequiredViewAsType(source, R.id.activity_log, "field 'addLog'", TextView.class);
        target.loggedCount = Utils.findRequiredViewAsType(source, R.id.loggedCount, "field 'loggedCount'", TextView.class);
        target.lblTotalItems = Utils.findRequiredViewAsType(source, R.id.lblTotalItems, "field 'lblTotalItems'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_with_fragment_textview, "field 'mTitle'", TextView.class);
        target.lblTotalCals = Utils.findRequiredViewAsType(source, R.id.lblTotalCals, "field 'lblTotalCals'", TextView.class);
        target.logItemsView = Utils.findRequiredViewAsType(source, R.id.logItemsView, "field 'logItemsView'", RelativeLayout.class);
        target.countView = Utils.findRequiredViewAsType(source, R.id.countView, "field 'countView'", RelativeLayout.class);
        target.transparentView = Utils.findRequiredViewAsType(source, R.id.transparentLayout, "field 'transparentView'", RelativeLayout.class);
        target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", ImageView.class);
        // The list view's id comes from the caloriesbuddy module's R class.
        target.listView = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.listview, "field 'listView'", ExpandableListView.class);
        target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottomView, "field 'bottomView'", LinearLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.viewPagerTabView = Utils.findRequiredViewAsType(source, R.id.view_pager_tab_view, "field 'viewPagerTabView'", ViewPagerTabView.class);
    }

    @Override
    public void unbind() {
        AddFoodActivity target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the activity's view references so they no longer point at the old view hierarchy.
        target.searchView = null;
        target.textView = null;
        target.toolbar = null;
        target.fillingView = null;
        target.bottomLayout = null;
        target.addLog = null;
        target.loggedCount = null;
        target.lblTotalItems = null;
        target.mTitle = null;
        target.lblTotalCals = null;
        target.logItemsView = null;
        target.countView = null;
        target.transparentView = null;
        target.closeBtn = null;
        target.listView = null;
        target.bottomView = null;
        target.viewPager = null;
        target.viewPagerTabView = null;
    }
}
