/*
 * Sets RecipesFragment's five annotated view fields from a root view and clears them in unbind.
 * Four lookups are required and throw when their view is missing. recommenedList uses the optional
 * lookup, which leaves the field null instead of throwing.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class RecipesFragment_ViewBinding implements Unbinder {
  private RecipesFragment target;

  public RecipesFragment_ViewBinding(RecipesFragment target, View source) {
    this.target = target;

    target.recommenedList = Utils.findOptionalViewAsType(source, R.id.recommenedList, "field 'recommenedList'", ListView.class);
    target.groupBubbles = Utils.findRequiredViewAsType(source, R.id.group_bubbles_container, "field 'groupBubbles'", ViewGroup.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchtext, "field 'mSearchView'", SearchView.class);
    target.crossview = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
    target.recipeTitle = Utils.findRequiredViewAsType(source, R.id.recipeTitle, "field 'recipeTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    RecipesFragment target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's bound view fields are null, so the fragment must not touch them
    // until it is bound again.
    target.recommenedList = null;
    target.groupBubbles = null;
    target.mSearchView = null;
    target.crossview = null;
    target.recipeTitle = null;
  }
}
