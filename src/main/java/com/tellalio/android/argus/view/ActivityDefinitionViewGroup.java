/*
 * Builds its children in code rather than from XML: a centred header text view on top and a
 * three-column GridLayout below it, both full width. The header is set through its own setters,
 * while insertDataIntoLayout clears the grid and rebuilds every tile, so it can be called again
 * whenever the list changes. All tiles share one click listener, and the listener finds out which
 * activity was tapped by reading the clicked view's tag.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

import java.util.List;

/**
 * A header line and a grid (three columns) of activity tiles, each with the activity's icon
 * glyph in its colour and its title. Each tile's tag is its {@link ActivityDefinition}, and a
 * tap goes to the given click listener.
 */
public class ActivityDefinitionViewGroup extends LinearLayout {

    /**
     * Tiles fill the grid row by row in this many columns, so the fourth definition starts the
     * second row.
     */
    private static final int COLUMNS = 3;

    private final XMLTypefaceTextView header;
    private final GridLayout grid;

    public ActivityDefinitionViewGroup(Context context) {
        this(context, null);
    }

    public ActivityDefinitionViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityDefinitionViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical, so the header is stacked above the grid in the order of the two addView calls
        // below.
        setOrientation(VERTICAL);
        header = new XMLTypefaceTextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, dp(8), 0, dp(8));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts density-independent pixels to whole pixels for this display, truncating the result;
     * for example, 8 dp at density 2.0 gives 16 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setHeaderText(CharSequence text) {
        header.setText(text);
    }

    public void setHeaderVisibility(int visibility) {
        header.setVisibility(visibility);
    }

    /** Replaces the tiles with one per definition, in list order. */
    public void insertDataIntoLayout(List<ActivityDefinition> definitions, View.OnClickListener onClickListener) {
        // The grid is cleared before the null check, so passing null leaves an empty grid rather
        // than the old tiles.
        grid.removeAllViews();
        if (definitions == null) {
            return;
        }
        for (ActivityDefinition definition : definitions) {
            LinearLayout tile = new LinearLayout(getContext());
            tile.setOrientation(VERTICAL);
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            tile.setPadding(dp(4), dp(12), dp(4), dp(12));

            CenteredCustomFontView icon = new CenteredCustomFontView(getContext());
            // The glyph is looked up in the icon map by the definition's icon key, and the
            // definition's colour is applied to it.
            icon.setText(ArgusIconMap.getInstance().get(definition.getIcon()));
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            icon.setTextColor(definition.getIconColor());
            tile.addView(icon, new LayoutParams(dp(56), dp(56)));

            XMLTypefaceTextView title = new XMLTypefaceTextView(getContext());
            title.setText(definition.getTitle());
            title.setGravity(Gravity.CENTER);
            tile.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Because every tile shares the same listener, this tag is the only way the listener
            // can tell the tiles apart.
            tile.setTag(definition);
            tile.setOnClickListener(onClickListener);

            // No fixed row, column weight 1 and width 0 make each tile take an equal share of the
            // row, one third per column, instead of sizing itself to its title.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            grid.addView(tile, params);
        }
    }
}
